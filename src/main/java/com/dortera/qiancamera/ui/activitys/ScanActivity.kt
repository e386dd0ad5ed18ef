/*
 * Plays a scan animation over the chosen image, then after a delay either uploads it (VIP users)
 * or opens the VIP page. readExtras must supply the path and type that initView uses; without
 * both, nothing is loaded or scheduled. A successful upload's body goes to the presenter, which
 * answers through showResultCard or onCardError. onDestroy cancels the shared timer, clears the
 * upload callback and detaches the presenter.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultCardBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import contract.ScanResultView
import kotlinx.android.synthetic.main.activity_scan.*
import manager.UploadManager
import manager.UserManager
import app.presenter.ResultCardPresenter
import click.ClickGuard
import java.util.Timer
import kotlin.concurrent.schedule

class ScanActivity : BaseActivity(), ScanResultView, View.OnClickListener {

    private var imagePath: String? = null
    private var imageType: String? = null
    /**
     * Delays in milliseconds: non-VIP users wait 2.5 s before the redirect, while VIP uploads
     * start after 1.5 s.
     */
    private val vipRedirectDelay = 2500L
    private val uploadDelay = 1500L
    /**
     * Runs the delayed upload or VIP redirect; cancelled in onDestroy, so neither runs after the
     * screen is gone.
     */
    private val delayTimer = Timer()
    private val scanPresenter by lazy { ResultCardPresenter() }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        if (extras != null) {
            imagePath = extras.getString("image_path")
            imageType = extras.getString("image_type")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_scan

    /**
     * The animation stops even for a null bean, but a screen opens only when a bean exists;
     * showType 2 goes to AiResultActivity, any other value to ResultCardActivity.
     */
    override fun showResultCard(resultCardBean: ResultCardBean?) {
        sv.stop()
        resultCardBean?.let { bean ->
            val bundle = Bundle().apply { putSerializable("result_card_activity_bean", bean) }
            val target = if (bean.showType == 2) AiResultActivity::class.java else ResultCardActivity::class.java
            openActivity(target, bundle)
        }
    }

    override fun initView() {
        scanPresenter.attachView(this)
        iv_back.setOnClickListener(this)
        // A missing path or type returns before the preview loads, so the animation never starts
        // and no upload or redirect is scheduled.
        val path = imagePath ?: return
        val type = imageType ?: return
        Glide.with(this).load(path).into(pre_iv)
        sv.play()
        startUpload(type, path)
    }

    // Only VIP users may upload; everyone else is sent to the VIP page
    private fun startUpload(type: String, path: String) {
        if (UserManager.getInstance().isVip) {
            uploadAfterDelay(type, path)
            return
        }
        redirectToVipAfterDelay()
    }

    private fun uploadAfterDelay(type: String, path: String) {
        delayTimer.schedule(uploadDelay) {
            // Timer tasks run on the timer's own background thread, so this work is posted to the
            // UI thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val manager = UploadManager.getInstance() ?: return
                    manager.upload(type, path)
                    // The callback is set just after upload() is called. Both methods post back to
                    // the UI thread before touching views or the presenter. A null body is ignored
                    // and leaves the animation running.
                    manager.setCallback(object : UploadManager.UploadCallback {
                        override fun onSuccess(body: String?) {
                            this@ScanActivity.runOnUiThread {
                                body?.let { scanPresenter.fetchResultCard(it, type) }
                            }
                        }

                        override fun onError(error: String) {
                            this@ScanActivity.runOnUiThread {
                                sv.stop()
                                hideLoading()
                                showToast("图片上传失败")
                            }
                        }
                    })
                }
            })
        }
    }

    private fun redirectToVipAfterDelay() {
        delayTimer.schedule(vipRedirectDelay) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    sv.stop()
                    hideLoading()
                    openActivity(VipActivity::class.java)
                }
            })
        }
    }

    override fun isToolbarEnabled(): Boolean = false

    // Back is disabled while the scan is running
    override fun onBackPressed() = Unit

    override fun onClick(view: View?) {
        // Taps that ClickGuard reports as too fast are dropped.
        if (ClickGuard.isFastClick(view)) return
        if (view?.id == R.id.iv_back) finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        delayTimer.cancel()
        // Clearing the callback keeps a late upload result from reaching this destroyed activity.
        UploadManager.getInstance()?.setCallback(null)
        scanPresenter.detachView()
    }

    /**
     * Makes the back button visible after the card fetch fails, so the user can leave the screen.
     */
    override fun onCardError() {
        sv.stop()
        iv_back.visibility = View.VISIBLE
    }
}
