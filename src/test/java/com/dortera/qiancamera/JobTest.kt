package com.dortera.qiancamera

import android.os.Looper
import android.view.View
import click.ClickGuard
import manager.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
            awaitMain { ShadowToast.getTextOfLatestToast() == "图片上传失败，请重试" }
        } finally {
            ApiServer.start()
        }
    }

    /**
     * On a capture screen opened before the camera was granted and granted since: the first tap
     * only asks for a retry, with no loader left up; then, with a plain file where [pictures]
     * should be, the capture cannot be written, and its failure shows with the loader gone.
     */
    fun aCaptureIsTriedAgain(takePhoto: View, pictures: File) {
        takePhoto.performClick()
        assertEquals("出了点小差错儿~ 请再试一边", ShadowToast.getTextOfLatestToast())
        assertFalse("no loader stays up", ShadowDialog.getLatestDialog()?.isShowing ?: false)

        pictures.deleteRecursively()
        pictures.writeText("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        takePhoto.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "拍照失败，请再试一下" }
        pictures.delete()
        assertEquals("拍照失败，请再试一下", ShadowToast.getTextOfLatestToast())
        assertFalse("the loader is gone", ShadowDialog.getLatestDialog().isShowing)
    }
}
