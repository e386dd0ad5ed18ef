/*
 * Converts Retrofit request values to JSON request bodies, and JSON replies back to the declared
 * result type, using one Gson instance. On the way out, JsonRequestBodyConverter writes the value
 * as UTF-8 JSON, which SignInterceptor then encrypts and wraps. On the way back,
 * JsonResponseBodyConverter reads the body SignInterceptor has already decrypted; for any
 * BaseResponse it passes a 401 status to UserManager before returning the object.
 */
package network;

import com.google.gson.Gson;
import com.dortera.qiancamera.mvp.model.BaseResponse;

import okio.Buffer;

import logging.SafeLogger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import manager.UserManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Json转换器工厂
 */
public class JsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        // Fails at construction so that a null Gson cannot surface later as an error inside a
        // request.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static JsonConverterFactory createDefault() {
        // A default Gson omits null values when writing, so map entries whose value is null are
        // left out of the request JSON.
        return create(new Gson());
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Accepts every type, so this factory serves any body type that Retrofit's built-in
        // converters do not handle.
        return new JsonRequestBodyConverter<>(gson, type);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new JsonResponseBodyConverter<>(gson, type);
    }

    /**
     * 请求JSON转换
     */
    final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private final Gson gson;
        private final Type type;

        // json格式的数据类型
        private final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");
        // utf-8字符集
        private final Charset charset = Charset.forName("UTF-8");

        JsonRequestBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            gson.toJson(value, type, writer);
            // OutputStreamWriter holds encoded characters in its own buffer; without this flush
            // the okio Buffer could be empty or cut short when read.
            writer.flush();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    /**
     * 返回结果JSON转换
     */
    final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;


        JsonResponseBodyConverter(Gson gson, Type type) {

            this.gson = gson;
            this.type = type;
        }

        /**
         * 返回结果JSON数据检查机制
         *
         * @param response 响应的数据对象
         */
        private void handleUnauthorized(T response) {
            if (response instanceof BaseResponse) {
                // The parsed object is returned either way, so the caller also sees the 401 status
                // after onUnauthorized has run.
                if (((BaseResponse) response).getStatus() == 401) {
                    try {
                        UserManager.getInstance().onUnauthorized();
                    } catch (Exception e) {
                        // Any failure in onUnauthorized is logged and swallowed, so the parsed
                        // response is still delivered.
                        SafeLogger.log("DEV", "获取最上层activity出错");
                    }
                }
            }
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            Reader reader = responseBody.charStream();
            try {
                // An empty body makes Gson return null, which skips the 401 check and goes to the
                // caller as is. Malformed JSON throws and reaches the Observable as an error.
                T response = gson.fromJson(reader, type);
                handleUnauthorized(response);
                return response;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
