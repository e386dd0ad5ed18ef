/*
 * Tests the OkHttp and Retrofit layer without a network. client() chains SignInterceptor with a
 * final interceptor that records the outgoing request in sent and answers with the given JSON, its
 * data encrypted with the shared key. The tests decode what was sent to check the AppRequest
 * wrapping and its hashes. They also check that array data keeps its status wrapper and that only
 * a 401 status in the body clears the saved token.
 */
package network

import android.util.Base64
import com.dortera.qiancamera.mvp.model.AppRequest
import com.dortera.qiancamera.mvp.model.UserBean
import com.dortera.qiancamera.utils.CryptoUtils
import com.dortera.qiancamera.utils.HashUtils
import com.google.gson.Gson
import manager.UserManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private val key = CryptoUtils.getKey()
    private var sent: Request? = null

    /** A client whose last interceptor answers in place of the server, with [reply]'s data encrypted. */
    private fun client(reply: JSONObject) = OkHttpClient.Builder()
        .addInterceptor(SignInterceptor(key))
        .addInterceptor { chain ->
            sent = chain.request()
            // data is replaced by its encrypted string in the reply object itself, so each call
            // needs a fresh JSONObject or the data would be encrypted twice.
            reply.put("data", CryptoUtils.encrypt(reply.get("data").toString(), key))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(reply.toString().toResponseBody("application/json".toMediaType())).build()
        }.build()

    @Test
    fun signInterceptorWrapsTheBodyIntoAnAppRequest() {
        UserManager.getInstance().saveUser(UserBean(token = "t1"))
        val body = """{"device":"d1"}"""
        val request = Request.Builder().url("http://localhost/api/user/visitorlogin")
            .post(body.toRequestBody("application/json; charset=UTF-8".toMediaType())).build()
        client(JSONObject("""{"status":200,"data":{"token":"t2"}}""")).newCall(request).execute().use {
            // Reading t2 back shows the response path decrypts data before the caller sees it.
            assertEquals("t2", JSONObject(it.body!!.string()).getJSONObject("data").getString("token"))
        }

        val wrapped = Gson().fromJson(Buffer().also { sent!!.body!!.writeTo(it) }.readUtf8(), AppRequest::class.java)
        // Rebuilds the signed string as token, channel and session joined by colons, with the
        // session decoded from the Base64 last-session header. sign hashes that string, and check
        // hashes it with a colon and the raw body appended.
        val signed = "t1:android_official:" + sent!!.header("last-session")!!.let { String(Base64.decode(it, Base64.DEFAULT)) }
        assertEquals("android_official", wrapped.channel)
        assertEquals(body, CryptoUtils.decrypt(wrapped.data, key))
        assertEquals(HashUtils.hash(signed), wrapped.sign)
        assertEquals(HashUtils.hash("$signed:$body"), wrapped.check)
        assertEquals("t1", sent!!.header("token"))
    }

    @Test
    fun replyDataThatIsAnArrayKeepsItsStatusWrapper() {
        val request = Request.Builder().url("http://localhost/api/x").post("{}".toRequestBody("application/json".toMediaType())).build()
        client(JSONObject("""{"status":200,"data":[1,2]}""")).newCall(request).execute().use {
            val body = JSONObject(it.body!!.string())
            assertEquals(200, body.getInt("status"))
            assertEquals(2, body.getJSONArray("data").length())
        }
    }

    @Test
    fun onlyA401StatusInTheBodySignsTheUserOut() {
        // Each pair is a body status and the token expected afterwards. The token is reset to t1
        // on each pass so one case cannot leak into the next.
        for ((status, tokenAfter) in listOf(200 to "t1", 500 to "t1", 401 to "")) {
            UserManager.getInstance().saveUser(UserBean(token = "t1"))
            val api = Retrofit.Builder().baseUrl("http://localhost/")
                .client(client(JSONObject("""{"status":$status,"message":"m","data":{}}""")))
                .addConverterFactory(JsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiService::class.java)
            // The status must reach the caller unchanged through JsonConverterFactory, even when
            // it is an error.
            assertEquals(status, api.getOrderList().toBlocking().first().status)
            assertEquals(tokenAfter, UserManager.getInstance().token)
        }
    }
}
