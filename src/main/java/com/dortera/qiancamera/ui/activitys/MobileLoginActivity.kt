/*
 * Drives sign-in through LoginPresenter, which is attached in initView and detached in onDestroy,
 * so presenter replies only reach this screen between those two calls. There are three entry
 * points: sending an SMS code, signing in with the phone and code, and WeChat authorization
 * through ShareSDK. The WeChat path hands the platform's result to the presenter as JSON. Success
 * comes back through the LoginView callback onLoginSuccess, which chooses where to go from the
 * extra read in readExtras.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.presenter.LoginPresenter
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.countdowntimer.CountDownTimerSupport
import com.dortera.qiancamera.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.google.gson.Gson
import view.LoginView

/**
 * Sign-in with a phone number and an SMS code, or with WeChat. A caller names where it came from
 * under getFromKey(); from "vip" the signed-in user goes home.
 */
class MobileLoginActivity : BaseActivity(), LoginView {
    private val loginPresenter by lazy { LoginPresenter() }
    /**
     * Null when the caller passed no extras or no "from" key; sign-in then just finishes back to
     * the caller.
     */
    private var from: String? = null
    private var codeTimer: CountDownTimerSupport? = null

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun isToolbarEnabled(): Boolean = false

    override fun readExtras(extras: Bundle?) {
        from = extras?.getString(getFromKey())
    }

    override fun initView() {
        loginPresenter.attachView(this)
        val mobile = findViewById<EditText>(R.id.et_login_mobile)
        val code = findViewById<EditText>(R.id.et_login_code)
        findViewById<View>(R.id.tv_login_send_code).setOnClickListener {
            if (TextUtils.isEmpty(mobile.text)) {
                showToast("请输入手机号")
            } else {
                loginPresenter.sendSmsCode(mobile.text.toString())
                // The wait starts as soon as the request is sent, not when the server answers, so
                // a failed send still locks the button for 60 s.
                startCodeWait()
            }
        }
        findViewById<View>(R.id.btn_login).setOnClickListener {
            if (TextUtils.isEmpty(mobile.text) || TextUtils.isEmpty(code.text)) {
                showToast("请输入手机号和验证码")
            } else {
                loginPresenter.loginBySms(mobile.text.toString(), code.text.toString())
            }
        }
        findViewById<View>(R.id.btn_login_wechat).setOnClickListener { wechatLogin() }
    }

    /** The code button counts down 60 s before a new code can be asked for. */
    private fun startCodeWait() {
        val button = findViewById<TextView>(R.id.tv_login_send_code)
        // Disabling the button keeps a second tap from starting another timer while this one runs.
        button.isEnabled = false
        codeTimer = CountDownTimerSupport(60000L, 1000L).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    // Whole seconds by integer division: with 59,500 ms left the button reads
                    // "59s".
                    button.text = "${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    button.isEnabled = true
                    button.text = "获取验证码"
                }
            })
            start()
        }
    }

    private fun wechatLogin() {
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform, action: Int, result: HashMap<String, Any>) {
                // Each callback moves to the main thread before it touches the presenter or shows
                // a toast.
                runOnUiThread { loginPresenter.wxLogin(Gson().toJson(result)) }
            }

            override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                runOnUiThread { showToast("微信授权失败") }
            }

            override fun onCancel(platform: Platform, action: Int) {
                runOnUiThread { showToast("微信授权已取消") }
            }
        })
        wechat.authorize()
    }

    override fun onLoginSuccess() {
        showToast("登录成功")
        // switchToActivity opens MainActivity and finishes this screen.
        if (from == "vip") switchToActivity(MainActivity::class.java) else finish()
    }

    override fun onDestroy() {
        // The timer is stopped first so no tick writes to the button of a destroyed screen.
        codeTimer?.stop()
        loginPresenter.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * Lets Java callers write MobileLoginActivity.getFromKey() without naming Companion.
         */
        @JvmStatic
        fun getFromKey(): String = "from"
    }
}
