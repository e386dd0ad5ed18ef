package com.dortera.qiancamera

import android.os.Looper
import android.view.View
import click.ClickGuard
import manager.UserManager
import org.junit.After
import org.junit.Before
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import server.ApiServer

/**
 * The base of the job tests: the stand-in server runs, and replies that come back on the main
 * thread are waited for.
 */
abstract class JobTest {

    @Before
    fun startServer() {
        ApiServer.start()
        ApiServer.reset()
        // ClickGuard's last tap is static and Robolectric's clock starts anew in each test: an
        // earlier test's tap must not swallow this test's first.
        ClickGuard.isFastClick(View.NO_ID)
        // The app's calls run in the caller's thread: each reply is on the main queue once its call
        // returns, so no late reply overtakes a later step (a pull, a sign-in, the next screen).
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
    }

    @After
    fun callsOffTheMainThreadAgain() = RxJavaHooks.reset()

    /**
     * Signs a phone user in through the server, as MobileLoginActivity would, and, when [paid],
     * marks that user paid on the server first: the test's own call, as VIP-gated jobs need.
     */
    fun signIn(paid: Boolean, mobile: String = "13800000000") {
        val api = MintsApplication.getInstance().apiService
        api.sendMobileCode(hashMapOf<String, Any>("mobile" to mobile, "type" to 1)).toBlocking().first()
        val login = hashMapOf<String, Any>("mobile" to mobile, "smsCode" to ApiServer.smsCode(mobile), "device" to "test-device", "mac" to "")
        UserManager.getInstance().saveUser(api.mobileLogin(login).toBlocking().first().data)
        if (paid) ApiServer.markPaid(UserManager.getInstance().token)
        UserManager.getInstance().saveUser(api.getUserBaseMsg(hashMapOf<String, Any>("os" to "android")).toBlocking().first().data)
    }

    /**
     * Runs the main looper until [done] or 10 s have passed. The clock moves on by 1 ms a round, so
     * that a reply that lands late is laid out on the next frame.
     */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            Thread.sleep(10)
        }
    }

    /**
     * Runs [step] with pictures uploaded to an address where no server listens, as UploadManager
     * reads it per upload, and waits for the failure's toast; then the stand-in server is used again.
     */
    fun uploadFailing(step: () -> Unit) {
        System.setProperty("api.base.url", "http://127.0.0.1:1/camera-api/")
        try {
            step()
            awaitMain { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "图片上传失败，请重试" }
        } finally {
            ApiServer.start()
        }
    }
}
