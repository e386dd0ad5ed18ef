/*
 * Runs real presenters against a canned server reply under Robolectric. CannedReplyApp, installed
 * as the application, builds the ApiService with the real SignInterceptor followed by an
 * interceptor that answers every request itself from reply, so no request leaves the process. Each
 * test sets reply, attaches an anonymous view whose unexpected callbacks fail, starts one
 * presenter call and spins the main looper until the view has recorded its result.
 */
package app.presenter

import android.os.Looper
import app.view.MergeVideoView
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import com.dortera.qiancamera.utils.CryptoUtils
import contract.PhotoView
import network.ApiService
import network.JsonConverterFactory
import network.SignInterceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = PresenterRulesTest.CannedReplyApp::class)
class PresenterRulesTest {

    /** The app whose ApiService answers every call with [reply], its data encrypted, through the real SignInterceptor. */
    class CannedReplyApp : MintsApplication() {
        /**
         * Starts empty, so each test must set it through reply before a call: the interceptor
         * reads its data object, and getJSONObject throws when that key is missing.
         */
        var reply = JSONObject()

        /**
         * The canned interceptor never calls proceed, so localhost is never contacted;
         * SignInterceptor, added first, still sees each request. The copy that goes out carries
         * data as CryptoUtils.encrypt of its JSON text, under the same key SignInterceptor gets,
         * while status and message stay plain.
         */
        override fun getApiService(): ApiService = Retrofit.Builder().baseUrl("http://localhost/")
            .client(OkHttpClient.Builder().addInterceptor(SignInterceptor(CryptoUtils.getKey())).addInterceptor { chain ->
                val body = JSONObject(reply.toString())
                    .put("data", CryptoUtils.encrypt(reply.getJSONObject("data").toString(), CryptoUtils.getKey()))
                // The HTTP code is always 200; the outcome a presenter reacts to is the status
                // field inside the body.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(body.toString().toResponseBody("application/json".toMediaType())).build()
            }.build())
            .addConverterFactory(JsonConverterFactory.createDefault())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build().create(ApiService::class.java)
    }

    private fun reply(json: String) {
        (RuntimeEnvironment.getApplication() as CannedReplyApp).reply = JSONObject(json)
    }

    /** Runs the main looper until [done] or 5 s have passed: replies come back on the main thread. */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs only the main-looper tasks already due; the sleep gives the reply time to
            // be posted. A timeout returns quietly, and the assertion after it then fails.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun anIdPhotoThatFailsTheCheckGoesToTheCheckFailedViewWithItsReasons() {
        // Status 600 must reach showErrorList with the data's errList in its order, and must reach
        // neither showIdPhoto nor showError.
        reply("""{"status":600,"message":"check failed","data":{"errList":["no face","blurred"]}}""")
        var reasons: List<String>? = null
        val presenter = PhotoPresenter()
        presenter.attachView(object : PhotoView {
            override fun showIdPhoto(bean: IDPhotoBean) { fail("600 is not a made photo") }
            override fun showErrorList(errList: MutableList<String>) { reasons = errList }
            override fun showHotStyleTypes(data: HotStyleTypesListBean) {}
            override fun onLoadTypesFailed() {}
            override fun showError(msg: String?) { fail("600 is not an error: $msg") }
            override fun showLoading(msg: String?) {}
            override fun dismissLoading() {}
            override fun showToast(msg: String?) {}
            override fun getApp(): MintsApplication = RuntimeEnvironment.getApplication() as MintsApplication
        })

        presenter.makePhoto("http://localhost/files/me.jpg", "1", "blue")

        awaitMain { reasons != null }
        assertEquals(listOf("no face", "blurred"), reasons)
    }

    @Test
    fun aVideoJobWithErrorCode201ShowsItsMessageAndNoVideo() {
        // HTTP and status are both 200, but the data's errorCode is 201: the view must get
        // errorMsg as a toast, and neither a video nor showFailed.
        reply("""{"status":200,"message":"ok","data":{"errorCode":201,"errorMsg":"merging"}}""")
        var shown: String? = null
        val presenter = MergeVideoPresenter()
        presenter.attachView(object : MergeVideoView {
            override fun showVideoUrl(videoUrl: String) { fail("a 201 job has no video yet") }
            override fun showFailed() { fail("201 does not end the polling") }
            override fun showLoading(msg: String?) {}
            override fun dismissLoading() {}
            override fun showToast(msg: String?) { shown = msg }
            override fun getApp(): MintsApplication = RuntimeEnvironment.getApplication() as MintsApplication
        })

        presenter.queryMergeVideo("job-1")

        awaitMain { shown != null }
        assertEquals("merging", shown)
    }
}
