/*
 * Declares the app's HTTP endpoints as Retrofit methods and builds the client that serves them.
 * Every endpoint is a POST whose result arrives as an RxJava Observable of a BaseResponse wrapper,
 * and most take a Map that Gson turns into a JSON object. A request goes from the caller's map
 * through JsonConverterFactory into JSON. SignInterceptor then encrypts and signs it and adds
 * session headers. On the way back, SignInterceptor decrypts the reply before JsonConverterFactory
 * parses it and checks for status 401. Callers get an instance from
 * ApiServiceFactory.createService so that this chain is in place.
 */
package network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dortera.qiancamera.mvp.model.BaseResponse;
import com.dortera.qiancamera.mvp.model.DealImageBean;
import com.dortera.qiancamera.mvp.model.HairPageListBean;
import com.dortera.qiancamera.mvp.model.HotStyleListBean;
import com.dortera.qiancamera.mvp.model.HotStyleMsgBean;
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean;
import com.dortera.qiancamera.mvp.model.IDPhotoBean;
import com.dortera.qiancamera.mvp.model.OrderRecordBean;
import com.dortera.qiancamera.mvp.model.ResultCardBean;
import com.dortera.qiancamera.mvp.model.ResultHistoryListBean;
import com.dortera.qiancamera.mvp.model.TranslateResult;
import com.dortera.qiancamera.mvp.model.UserBean;
import com.dortera.qiancamera.mvp.model.Version;
import com.dortera.qiancamera.mvp.model.VideoStyleListBean;
import com.dortera.qiancamera.mvp.model.VipBean;
import com.dortera.qiancamera.mvp.model.WxPayParamBean;
import com.dortera.qiancamera.utils.CryptoUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

/**
 * Paths are relative, so each one resolves against baseUrl(). dealImage and dealImageToCard post
 * to the same path and differ only in the type the reply is parsed into. getOrderList, unsignVip
 * and getHotStyleTypes pass no body of their own. completeCreateIdPhoto takes a ready-made
 * RequestBody, which Retrofit's built-in handling sends as given instead of passing it to Gson,
 * though it still goes through SignInterceptor.
 */
public interface ApiService {

    /**
     * 游客登录
     */
    @POST("api/user/visitorlogin")
    Observable<BaseResponse<UserBean>> visitorLogin(
            @Body Map<String, Object> map
    );

    /**
     * 手机号登录
     */
    @POST("api/user/mobilelogin")
    Observable<BaseResponse<UserBean>> mobileLogin(@Body Map<String, Object> map
    );

    /**
     * 发送短信验证码
     */
    @POST("api/user/sendMobileCode")
    Observable<BaseResponse<Object>> sendMobileCode(
            @Body Map<String, Object> map
    );

    /**
     * 微信授权登录
     */
    @POST("api/user/wechatlogin")
    Observable<BaseResponse<UserBean>> wechatLogin(
            @Body Map<String, Object> map
    );

    /**
     * 上传终端用户信息数据
     */
    @POST("api/user/saveTerminalInfo")
    Observable<BaseResponse<Object>> saveTerminalInfo(
            @Body Map<String, Object> map
    );


    /**
     * 获取用户基本信息
     */
    @POST("api/user/baseMsg")
    Observable<BaseResponse<UserBean>> getUserBaseMsg(@Body Map<String, Object> map);

    /**
     * 检查版本升级
     */
    @POST("appNa/checkUpgrade")
    Observable<BaseResponse<Version>> checkUpgrade(
            @Body Map<String, Object> map
    );


    /**
     * 获取会员商品列表
     */
    @POST("api/vip/getVipProducts")
    Observable<BaseResponse<VipBean>> getVipProducts(
            @Body Map<String, Object> map
    );

    /**
     * 获取订单列表
     */
    @POST("api/vip/getOrderList")
    Observable<BaseResponse<OrderRecordBean>> getOrderList();

    /**
     * 提交退款请求
     */
    @POST("api/vip/reqfundV1")
    Observable<BaseResponse<JsonObject>> requestFund(
            @Body Map<String, Object> map
    );

    /**
     * 微信支付接口调起，获取支付参数
     */
    @POST("api/vip/getVipPayParams")
    Observable<BaseResponse<WxPayParamBean>> getVipPayParams(
            @Body Map<String, Object> map
    );

    /**
     * 查询会员订单支付结果
     */
    @POST("api/vip/queryVipOrder")
    Observable<BaseResponse<Object>> queryVipOrder(
            @Body Map<String, Object> map
    );

    /**
     * 查询视频处理状态
     */
    @POST("api/ai/queryVedio")
    Observable<BaseResponse<JsonObject>> queryVideo(@Body Map<String, Object> map);

    /**
     * 创建证件照
     */
    @POST("api/ai/createIDPhoto")
    Observable<BaseResponse<IDPhotoBean>> createIdPhoto(
            @Body Map<String, Object> info
    );

    /**
     * 完成证件照创建
     */
    @POST("api/ai/completeCreateIDPhoto")
    Observable<BaseResponse<IDPhotoBean>> completeCreateIdPhoto(
            @Body RequestBody body
    );

    /**
     * vip取消订单接口
     */
    @POST("api/vip/unSign")
    Observable<BaseResponse<JsonObject>> unsignVip();

    /**
     * 上报支付错误
     */
    @POST("api/vip/payError")
    Observable<BaseResponse<Object>> reportPayError(@Body Map<String, Object> info);

    /**
     * 提交图片处理任务
     */
    @POST("api/ai/dealImage")
    Observable<BaseResponse<DealImageBean>> dealImage(@Body Map<String, Object> map);

    /**
     * 提交视频处理任务
     */
    @POST("api/ai/dealVedio")
    Observable<BaseResponse<JsonObject>> dealVideo(@Body Map<String, Object> params);

    /**
     * 获取发型分页列表
     */
    @POST("api/ai/hairPageList")
    Observable<BaseResponse<HairPageListBean>> getHairPageList(@Body Map<String, Object> map);

    /**
     * 获取发型分页列表（hairPageList2）
     */
    @POST("api/ai/hairPageList2")
    Observable<BaseResponse<HairPageListBean>> getHairPageList2(@Body Map<String, Object> map);

    /**
     * 获取VideoStyle列表
     */
    @POST("api/ai/vedioPageList")
    Observable<BaseResponse<VideoStyleListBean>> getVideoStyleList(@Body Map<String, Object> map);

    /**
     * 处理图片并返回结果卡片
     */
    @POST("api/ai/dealImage")
    Observable<BaseResponse<ResultCardBean>> dealImageToCard(@Body Map<String, Object> map);

    /**
     * 列出历史图片
     */
    @POST("api/imghistory/list")
    Observable<BaseResponse<ResultHistoryListBean>> listImageHistory(@Body Map<String, Object> map);

    /**
     * 删除某个历史图片
     */
    @POST("api/imghistory/delete")
    Observable<BaseResponse<ResultCardBean>> deleteImageHistory(@Body Map<String, Object> map);

    /**
     * 提交翻译任务
     */
    @POST("api/ai/fanyi")
    Observable<BaseResponse<TranslateResult>> translate(@Body Map<String, Object> postData);

    /**
     * 上报打点
     */
    @POST("appNa/reportPoint")
    Observable<BaseResponse<Object>> reportPoint(@Body Map<String, Object> data);


    /**
     * 首页风格分类列表
     */
    @POST("api/ai/homeV1Types")
    Observable<BaseResponse<HotStyleTypesListBean>> getHotStyleTypes();

    /**
     * 首页风格列表
     */
    @POST("api/ai/homeV1List")
    Observable<BaseResponse<HotStyleListBean>> getHotStyleListV1(@Body Map<String, Object> postData);

    /**
     * 首页风格配置
     */
    @POST("api/ai/homeV1Msg")
    Observable<BaseResponse<HotStyleMsgBean>> getHotStyleMsg(@Body Map<String, Object> postData);

    /**
     * 首页图片风格分页列表
     */
    @POST("api/ai/homepageImagePageList")
    Observable<BaseResponse<HotStyleListBean>> getHomepageImagePageList(@Body Map<String, Object> postData);

    /**
     * Wires OkHttp, the signing interceptor, the JSON converter and the RxJava adapter into one
     * Retrofit instance.
     */
    class ApiServiceFactory {

        /**
         * Each call builds a fresh OkHttpClient and Retrofit, so services from separate calls
         * share no connection pool. The signing key is read from CryptoUtils at this moment and
         * stays fixed for the life of the returned service.
         */
        public static ApiService createService(Context context) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // SignInterceptor is an application interceptor, so OkHttp's connection retries happen
            // inside its chain.proceed call. A retried request reuses the same body, sign and
            // timestamp rather than being signed again.
            builder.retryOnConnectionFailure(true);

            // Each limit applies separately to connecting, to each read and to each write, not to
            // the whole call, so a slow but steady transfer can run past 30 seconds in total.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            // 设置okhttp拦截器
            SignInterceptor signInterceptor = new SignInterceptor(CryptoUtils.getKey());
            // Added through interceptors() rather than networkInterceptors(), so it sees each call
            // once, before OkHttp's retry and redirect handling, and its output is what reaches
            // the network.
            builder.interceptors().add(signInterceptor);

            // 创建retrofit服务
            Retrofit retrofit = new Retrofit.Builder()
                    .client(builder.build())
                    .baseUrl(baseUrl())
                    .addConverterFactory(JsonConverterFactory.createDefault())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // Returns a dynamic proxy, and the Observable from each method runs the HTTP call when
            // it is subscribed, not when the method is invoked.
            return retrofit.create(ApiService.class);
        }

        /**
         * The server's base URL: the system property api.base.url, which runs and tests point at
         * their own server, or else the app's server.
         */
        public static String baseUrl() {
            // Retrofit requires a base URL with a path to end in a slash. With the default, a
            // relative endpoint such as api/user/mobilelogin lands after the camera-api/ segment
            // instead of replacing it.
            return System.getProperty("api.base.url", "https://api.photo-app.example/camera-api/");
        }
    }
}
