/*
 * Signs and encrypts each outgoing request and decrypts successful replies for the Retrofit client
 * built in ApiServiceFactory. For each call it reads the token, the current time and the channel
 * name once. It uses the same values in both the body envelope and the headers, so the server can
 * match them. encryptRequest must run before addHeaders, because it rebuilds the request and
 * addHeaders works on that result. The key given at construction serves both encryption and
 * decryption.
 */
package network;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.mvp.model.AppRequest;
import com.dortera.qiancamera.utils.AppMetaData;
import com.dortera.qiancamera.utils.Base64Utils;
import com.dortera.qiancamera.utils.CryptoUtils;
import com.dortera.qiancamera.utils.HashUtils;
import com.dortera.qiancamera.utils.LogUtils;

import okio.Buffer;
import okio.BufferedSource;

import config.AppVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import manager.UserManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Retrofit的拦截器,拦截后会将信息添加到请求头
 */
public class SignInterceptor implements Interceptor {
    // 秘钥
    private String key = "";

    public SignInterceptor(String key) {
        this.key = key;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // The token is also sent as a header, and OkHttp rejects a null header value, so
        // UserManager must return a non-null token.
        String token = UserManager.getInstance().getToken();
        long lastTimeStamp = System.currentTimeMillis();
        String channel = getChannelName();

        // 对OkHttpRequest加密
        Request encryptedRequest = encryptRequest(chain.request(), token, lastTimeStamp, channel);

        // 给请求的头部也设置token
        Request newRequest = addHeaders(encryptedRequest,
                token, lastTimeStamp, channel);

        // 继续执行请求，并解密返回结果
        return decryptResponse(chain.proceed(newRequest));
    }

    /**
     * Combines the CHANNEL_NAME meta-data with the HumeSDK channel: meta-data store and SDK
     * channel x1 give store_x1. An empty or failing SDK lookup leaves the meta-data value alone.
     */
    private String getChannelName() {
        String channelName = AppMetaData.INSTANCE.getMetaData(MintsApplication.getContext(), "CHANNEL_NAME");
        try {
            String sdkChannel = HumeSDK.getChannel(MintsApplication.getContext());
            if (!TextUtils.isEmpty(sdkChannel)) {
                channelName = channelName + "_" + sdkChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * 对请求体进行加密
     *
     * @param request       原始请求
     * @param token         签名的token
     * @param lastTimeStamp 签名的时间戳
     * @param channel       签名的渠道号
     * @return 加密后的请求
     */
    private Request encryptRequest(Request request, String token, long lastTimeStamp, String channel) throws IOException {

        RequestBody requestBody = request.body();

        if (requestBody != null) {
            // 读取请求体内容
            Buffer requestBuffer = new Buffer();
            requestBody.writeTo(requestBuffer);

            // 读取字符集编码并转换成字符串
            Charset charset = Charset.forName("UTF-8");
            MediaType requestMediaType = requestBody.contentType();
            if (requestMediaType != null) {
                charset = requestMediaType.charset(charset);
            }

            // 获取到原始请求数据
            String requestBodyStr = requestBuffer.readString(charset);

            // 加密请求
            String encryptedReqBodyStr;
            if (this.shouldEncrypt(request)) {
                // An empty body is not encrypted, so data stays the empty string.
                if (!TextUtils.isEmpty(requestBodyStr)) {
                    encryptedReqBodyStr = CryptoUtils.encrypt(requestBodyStr, key);
                } else {
                    encryptedReqBodyStr = requestBodyStr;
                }
            } else {
                encryptedReqBodyStr = requestBodyStr;
            }

            String tokenChannel = "android_" + channel;
            // With token t1, channel store and time 1000, the sign string is
            // t1:android_store:1000. The check value hashes that string plus a colon and the
            // plaintext body, not the encrypted data, so the server must decrypt before it can
            // verify it.
            String signStr = token + ":" + tokenChannel + ":" + lastTimeStamp;
            String signHash = HashUtils.hash(signStr);
            String checkHash = HashUtils.hash(signStr + ":" + requestBodyStr);

            // 重构请求
            AppRequest appRequest = new AppRequest();
            appRequest.setChannel(tokenChannel);
            appRequest.setSign(signHash);
            appRequest.setCheck(checkHash);
            appRequest.setData(encryptedReqBodyStr);
            // The envelope keeps the original media type, so the Gson converter's JSON type
            // carries over. post() makes the call a POST whatever method it had.
            RequestBody newRequestBody = RequestBody.create(requestMediaType, new Gson().toJson(appRequest));
            request = request.newBuilder().post(newRequestBody)
                    .build();
        }
        // A request without a body is returned unchanged and carries no envelope.
        return request;
    }

    /**
     * Only the "data" field is decrypted, and whatever JSON value it holds (object, array, number,
     * string) is written back. When data is absent or null, the body is passed on as read.
     */
    private Response decryptResponse(Response response) throws IOException {
        // 判断是否需要对返回进行解密
        if (response.isSuccessful() && this.shouldEncrypt(response.request())) {

            //读取返回的body(密文)
            ResponseBody encryptedBody = response.body();
            // Only 2xx replies reach here; error replies pass on untouched.
            // request(Long.MAX_VALUE) loads the whole body into the source's buffer, and clone()
            // reads it without consuming it, so the raw text is still there for the error log.
            BufferedSource source = encryptedBody.source();
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();

            // 拿到返回的字符串(密文形式)
            Charset charset = Charset.defaultCharset();
            MediaType contentType = encryptedBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            String encryptedStr = buffer.clone().readString(charset);
            String decryptedStr = encryptedStr;
            try {
                JSONObject responseJson = new JSONObject(encryptedStr);

                if (!responseJson.isNull("data")) {

                    // 拿到加密的数据data，进行解密
                    String data = responseJson.get("data").toString();
                    decryptedStr = CryptoUtils.decrypt(data, key);

                    // 把拿到的数据数据回填到data在重新新组装成类
                    responseJson.put("data", new JSONTokener(decryptedStr).nextValue());
                    // JSONTokener keeps the decrypted value's JSON type. If data decrypts to
                    // {"id":1}, then {"status":200,"data":"..."} becomes
                    // {"status":200,"data":{"id":1}}. Key order in the rebuilt text may differ
                    // from the server's.
                    decryptedStr = responseJson.toString();
                }
            } catch (Exception e) {
                // If parsing fails, the text as read goes on. If decryption succeeded but putting
                // the value back failed, decryptedStr already holds the decrypted data alone, and
                // that is what goes on.
                LogUtils.error("OkHttpInterceptor",
                        "json解密失败。url：" + response.request().url().toString()
                                + "\n\n  响应报文：" + buffer.clone().readString(charset));
                e.printStackTrace();
            }

            // When the content type names no charset, OkHttp encodes the string as UTF-8 and adds
            // that charset to the type.
            encryptedBody = ResponseBody.create(contentType, decryptedStr);
            response = response.newBuilder().body(encryptedBody).build();
        }

        // 返回解密后的结果
        return response;
    }

    /**
     * 判断是否需要对数据进行加密
     *
     * @param request 原始请求
     * @return 返回是否需要加密
     */
    private boolean shouldEncrypt(Request request) {
        // Returns true for every request, so every request body is encrypted and every successful
        // reply is decrypted.
        return true;
    }

    /**
     * 添加请求头部信息
     */
    private Request addHeaders(Request request, String token, long lastTimeStamp, String channel) throws UnsupportedEncodingException {
        // The channel header carries the bare channel name, without the android_ prefix used in
        // the envelope. With time 1000, new-session is the hash of 1000 and last-session is the
        // Base64 of the text 1000. addHeader appends, so any same-named header already on the
        // request is kept alongside these.
        return request.newBuilder()
                .addHeader("version", AppVersion.Companion.getInstance().getVersionName())
                .addHeader("token", token)
                .addHeader("pkgName", "com.example.photoapp")
                .addHeader("channel", channel)
                .addHeader("new-session", HashUtils.hash(String.valueOf(lastTimeStamp)))
                .addHeader("last-session", Base64Utils.encode(String.valueOf(lastTimeStamp).getBytes("UTF-8")))
                .build();
    }
}
