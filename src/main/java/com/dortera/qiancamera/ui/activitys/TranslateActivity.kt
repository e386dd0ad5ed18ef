/*
 * Shows an uploaded image, has the presenter translate it, and displays the two result texts as
 * tabs in a pager. The language pair lives in mFromLg and mToLg. Tapping a label opens a bottom
 * sheet whose picks change the pair, and closing the sheet translates again. The exchange button
 * slides the labels past each other, then swaps the view references, the swapped flag and the
 * codes, and translates. The animators are built in onWindowFocusChanged from measured positions,
 * and a successful result is kept for the detail screen.
 */
package com.dortera.qiancamera.ui.activitys

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.TransConstant
import com.dortera.qiancamera.mvp.model.TranslateBean
import com.dortera.qiancamera.mvp.model.TranslateResult
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.ScanView
import com.dortera.qiancamera.ui.widgets.bottomDialog.TransBottomSheetDialog
import app.adapter.LanguageAdapter
import app.adapter.TranslatePagerAdapter
import app.presenter.TranslatePresenter
import manager.UserManager
import click.ClickGuard
import app.view.TranslateView

/**
 * des:翻译页面
 */
class TranslateActivity : BaseActivity(), TranslateView, View.OnClickListener,
    LanguageAdapter.OnItemClickListener, TransBottomSheetDialog.OnDialogDismissListener {
    /**
     * Holds a TransConstant entry name such as en. showResult and showTranslateFailed pass it to
     * TransConstant.valueOf, so it must match an entry.
     */
    private lateinit var mFromLg: String//翻译source
    private lateinit var mToLg: String//翻译目标
    private var imageUrl: String? = null//翻译图片的url和oss地址
    private var leftStartX: Int = 0//左边文字的起始x轴坐标
    private var rightStartX: Int = 0//右边文字的起始x轴坐标
    private lateinit var leftTv: TextView
    private lateinit var rightTv: TextView
    private var rightAnimator: ValueAnimator? = null
    private var leftAnimator: ValueAnimator? = null
    private var pagerAdapter: TranslatePagerAdapter? = null
    private var bottomSheetDialog: TransBottomSheetDialog? = null
    private val translatePresenter by lazy { TranslatePresenter() }//翻译presenter
    private var ossPath: String? = null
    private val mFromDatas: ArrayList<TranslateBean.ListBean> = ArrayList()//翻译列表
    private val mToDatas: ArrayList<TranslateBean.ListBean> = ArrayList()//目标语言列表
    private val languageNames = ArrayList<String>()
    private var isFromSelecting = true//是否在选择来源语言
    private val handler = Handler(Looper.getMainLooper())
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            // Both fields come from the same extra: ossPath is what gets translated, while
            // imageUrl is only loaded into the preview.
            ossPath = it.getString("image_oss_path")
            imageUrl = it.getString("image_oss_path")
        }
    }

    /**
     * Runs on every focus change, gained or lost, so both animators are rebuilt each time from
     * freshly measured positions; by then the labels have been laid out.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        computeStartPositions()
        // Both labels travel the same distance in opposite directions; e.g. left at x=100 and
        // right at x=500 gives 400, so the left one ends at 500 and the right at 100.
        val moveDistance: Int = rightStartX - leftStartX
        leftAnimator = ValueAnimator.ofInt(0, moveDistance).setDuration(500)
        leftAnimator!!.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            // Moves the view with layout() directly rather than through layout params, so a later
            // layout pass by the parent can place it back.
            leftTv.layout(
                leftStartX + animatedValue, leftTv.top, leftStartX + animatedValue + leftTv.width,
                leftTv.bottom
            )
        }
        rightAnimator = ValueAnimator.ofInt(0, moveDistance).setDuration(500)
        rightAnimator!!.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            rightTv.layout(
                rightStartX - animatedValue, rightTv.top, rightStartX + rightTv.width - animatedValue,
                rightTv.bottom
            )
        }
        // Only the right animator has the end listener, so the swap runs once per exchange; both
        // animators share the same 500 ms duration.
        rightAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // The view that was on the left now sits on the right, so the references are
                // swapped to keep leftTv meaning whichever view is now on the left.
                val previousLeft: TextView = leftTv
                leftTv = rightTv
                rightTv = previousLeft
                swapped = !swapped
                // Swapping the codes makes the request direction follow the labels on screen.
                val previousFrom: String = mFromLg
                mFromLg = mToLg
                mToLg = previousFrom
                runOnUiThread { translate() }
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /**
     * True while the view with id left_tv sits on the right; onItemClick uses it to map a pick to
     * the code that view now stands for.
     */
    private var swapped: Boolean = false//左右两侧的语言是否已互换
    override fun getLayoutId(): Int {
        return R.layout.activity_translate
    }

    override fun initView() {
        translatePresenter.attachView(this)
        // Without a path there is nothing to translate, so the screen closes before any views or
        // listeners are set up.
        if (TextUtils.isEmpty(ossPath)) {
            showToast("网络出小差儿了~")
            finish()
            return
        }
        initViews()
        loadLanguageData()
        bindClickListeners()
        Glide.with(this).load(imageUrl).into(findViewById<ImageView>(R.id.img_trans))
        // Posted so translation starts after initView returns.
        handler.post { translate() }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.btn_exchange).setOnClickListener(this)
        findViewById<TextView>(R.id.left_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    private fun initViews() {
        leftTv = findViewById(R.id.left_tv)
        rightTv = findViewById(R.id.right_tv)
        // Default pair is en to zh, which matches the entries marked checked in the two lists
        // built by loadLanguageData.
        mFromLg = TransConstant.en.name
        mToLg = TransConstant.zh.name
        leftTv.text = TransConstant.en.value
        rightTv.text = TransConstant.zh.value
        // showResult refills this same languageNames list and then calls notifyDataSetChanged,
        // instead of creating a new adapter.
        pagerAdapter = TranslatePagerAdapter(this, languageNames)
        findViewById<ViewPager>(R.id.trans_vp).adapter = pagerAdapter
        val viewPager: ViewPager = findViewById(R.id.trans_vp)
        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun loadLanguageData() {
        // The source and target lists hold the same nine languages and differ only in the checked
        // entry: en for the source, zh for the target.
        val translateFrom =
            "{\"list\":[{\"name\":\"zh\",\"value\":\"中文\",\"checked\":false},{\"name\":\"en\",\"value\":\"英文\",\"checked\":true},{\"name\":\"jp\",\"value\":\"日语\",\"checked\":false},{\"name\":\"kor\",\"value\":\"韩语\",\"checked\":false},{\"name\":\"pt\",\"value\":\"葡萄牙语\",\"checked\":false},{\"name\":\"fra\",\"value\":\"法语\",\"checked\":false},{\"name\":\"de\",\"value\":\"德语\",\"checked\":false},{\"name\":\"it\",\"value\":\"意大利语\",\"checked\":false},{\"name\":\"ru\",\"value\":\"俄语\",\"checked\":false}]}"
        val translateTo =
            "{\"list\":[{\"name\":\"zh\",\"value\":\"中文\",\"checked\":true},{\"name\":\"en\",\"value\":\"英文\",\"checked\":false},{\"name\":\"jp\",\"value\":\"日语\",\"checked\":false},{\"name\":\"kor\",\"value\":\"韩语\",\"checked\":false},{\"name\":\"pt\",\"value\":\"葡萄牙语\",\"checked\":false},{\"name\":\"fra\",\"value\":\"法语\",\"checked\":false},{\"name\":\"de\",\"value\":\"德语\",\"checked\":false},{\"name\":\"it\",\"value\":\"意大利语\",\"checked\":false},{\"name\":\"ru\",\"value\":\"俄语\",\"checked\":false}]}"
        val fromData: TranslateBean = Gson().fromJson(translateFrom, TranslateBean::class.java)
        val toData: TranslateBean = Gson().fromJson(translateTo, TranslateBean::class.java)
        // The lists are appended to, not replaced; initView calls this once.
        mFromDatas.addAll(fromData.list)
        mToDatas.addAll(toData.list)
    }

    /**
     * A logged-out user is sent to LoadingActivity and this screen closes without translating.
     * Otherwise the scan animation starts, and the view callbacks showResult and
     * showTranslateFailed stop it again.
     */
    private fun translate() {
        if (!UserManager.getInstance().isLogin) {
            findViewById<ScanView>(R.id.sv).stop()
            finish()
            openActivity(LoadingActivity::class.java)
            return
        }
        findViewById<ScanView>(R.id.sv).play()
        // The non-null assertion relies on the empty-path check in initView.
        translatePresenter.translate(mFromLg, mToLg, ossPath!!)
    }

    /**
     * Keeps the result for the detail screen and sets the two tab titles from its from and to
     * fields. The tab selection and label reset are posted so they run after the pager has handled
     * the data change.
     */
    override fun showResult(data: TranslateResult) {
        hideLoading()
        translateResult = data
        languageNames.clear()
        languageNames.add(data.from)
        languageNames.add(data.to)
        pagerAdapter?.notifyDataSetChanged()
        handler.post {
            findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)
                ?.select() // 默认选中第二项的现实
            // The labels are rewritten from the codes, so each one shows the language actually
            // sent.
            leftTv.text = TransConstant.valueOf(mFromLg).value
            rightTv.text = TransConstant.valueOf(mToLg).value
            findViewById<ScanView>(R.id.sv).stop()
        }
    }

    /**
     * Only stops the scanner and restores the labels; translateResult keeps any earlier success,
     * so the next button can still open that one.
     */
    override fun showTranslateFailed() {
        findViewById<ScanView>(R.id.sv).stop()
        hideLoading()
        leftTv.text = TransConstant.valueOf(mFromLg).value
        rightTv.text = TransConstant.valueOf(mToLg).value
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    /**
     * 计算左边和右边文字的位置
     */
    private fun computeStartPositions() {
        val leftLocation =
            IntArray(2)
        leftTv.getLocationOnScreen(leftLocation)
        val rightLocation =
            IntArray(2)
        rightTv.getLocationOnScreen(rightLocation)
        leftStartX = leftLocation[0]
        rightStartX = rightLocation[0]
    }

    override fun onClick(v: View?) {
        // Fast repeated clicks are dropped before any branch runs.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        if (v?.id == R.id.btn_exchange) {
            // A tap while both animators are running is ignored, so a new swap cannot start
            // mid-move.
            if (leftAnimator?.isRunning!! && rightAnimator?.isRunning!!) {
                return
            }
            leftAnimator?.start()
            rightAnimator?.start()
        } else if (v?.id == R.id.left_tv) {
            bottomSheetDialog = TransBottomSheetDialog()
            bottomSheetDialog!!.setOnItemClickListener(this)
            bottomSheetDialog!!.setOnDialogDismissListener(this)
            // Records which list the sheet shows; onItemClick reads this to pick the list and the
            // side to update.
            isFromSelecting = true
            if (bottomSheetDialog!!.isAdded || bottomSheetDialog!!.isVisible || bottomSheetDialog!!.isRemoving
            ) {
                return
            }
            bottomSheetDialog!!.setData(mFromDatas)
            bottomSheetDialog!!.show(
                this.supportFragmentManager,
                TranslateActivity::class.java.simpleName
            )
        } else if (v?.id == R.id.right_tv) {
            bottomSheetDialog = TransBottomSheetDialog()
            bottomSheetDialog!!.setOnItemClickListener(this)
            bottomSheetDialog!!.setOnDialogDismissListener(this)
            isFromSelecting = false
            if (bottomSheetDialog!!.isAdded || bottomSheetDialog!!.isVisible || bottomSheetDialog!!.isRemoving
            ) {
                return
            }
            bottomSheetDialog!!.setData(mToDatas)
            bottomSheetDialog!!.show(
                this.supportFragmentManager,
                TranslateActivity::class.java.simpleName
            )
        } else if (v?.id == R.id.iv_back) {
            finish()
        } else if (v?.id == R.id.iv_next) {
            // Does nothing until a translation has succeeded.
            if (translateResult != null) {
                val bundle = Bundle()
                bundle.putSerializable("translate_data", translateResult)
                openActivity(TranslateDetailActivity::class.java, bundle)
            }
        }
    }

    /**
     * Checks only the tapped entry, sets the code for whichever side the tapped label now
     * occupies, and pushes the list back into the open sheet to refresh its marks. No request is
     * sent here; onDialogDismiss translates once the sheet closes.
     */
    override fun onItemClick(position: Int) {
        if (isFromSelecting) {
            for (i in mFromDatas.indices) {
                mFromDatas[i].setChecked(position == i)
            }
            // Clicks are bound by view id, so the source list always belongs to the left_tv view.
            // After one exchange that view is rightTv and stands for the target: picking jp here
            // sets mToLg to jp.
            if (swapped) {
                mToLg = mFromDatas[position].name
                rightTv.text = mFromDatas[position].value
            } else {
                mFromLg = mFromDatas[position].name
                leftTv.text = mFromDatas[position].value
            }
            if (bottomSheetDialog != null)
                bottomSheetDialog!!.setData(mFromDatas)
        } else {
            for (i in mToDatas.indices) {
                mToDatas[i].setChecked(position == i)
            }
            if (swapped) {
                mFromLg = mToDatas[position].name
                leftTv.text = mToDatas[position].value
            } else {
                mToLg = mToDatas[position].name
                rightTv.text = mToDatas[position].value
            }
            if (bottomSheetDialog != null)
                bottomSheetDialog!!.setData(mToDatas)
        }
    }

    private var translateResult: TranslateResult? = null//翻译结果
    /**
     * Every dismissal translates again, even when no language was changed.
     */
    override fun onDialogDismiss() {
        runOnUiThread { translate() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view from the presenter.
        translatePresenter.detachView()
    }
}
