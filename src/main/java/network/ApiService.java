package network;

import android.content.Context;

import com.google.gson.m_2;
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

import nb.a_2;
import nb.o_2;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's path. For example,
 * api/user/mobilelogin ends up below camera-api/. Every response passes through
 * JsonConverterFactory, so a BaseResponse status of 401 from any call here triggers
 * onUnauthorized. Every request body passes through SignInterceptor, which wraps it before
 * sending. dealImage and dealImageToCard use the same path but parse the reply into different
 * types.
 */
public interface ApiService {

    /**
     * 游客登录
     */
    @o_2("api/user/visitorlogin")
    ob.b_2<BaseResponse<UserBean>> visitorLogin(
            @a_2 Map<String, Object> map
    );

    /**
     * 手机号登录
     */
    @o_2("api/user/mobilelogin")
    ob.b_2<BaseResponse<UserBean>> mobileLogin(@a_2 Map<String, Object> map
    );

    /**
     * 发送短信验证码
     */
    @o_2("api/user/sendMobileCode")
    ob.b_2<BaseResponse<Object>> sendMobileCode(
            @a_2 Map<String, Object> map
    );

    /**
     * 微信授权登录
     */
    @o_2("api/user/wechatlogin")
    ob.b_2<BaseResponse<UserBean>> wechatLogin(
            @a_2 Map<String, Object> map
    );

    /**
     * 上传终端用户信息数据
     */
    @o_2("api/user/saveTerminalInfo")
    ob.b_2<BaseResponse<Object>> saveTerminalInfo(
            @a_2 Map<String, Object> map
    );


    /**
     * 获取用户基本信息
     */
    @o_2("api/user/baseMsg")
    ob.b_2<BaseResponse<UserBean>> getUserBaseMsg(@a_2 Map<String, Object> map);

    /**
     * 检查版本升级
     */
    @o_2("appNa/checkUpgrade")
    ob.b_2<BaseResponse<Version>> checkUpgrade(
            @a_2 Map<String, Object> map
    );


    /**
     * 获取会员商品列表
     */
    @o_2("api/vip/getVipProducts")
    ob.b_2<BaseResponse<VipBean>> getVipProducts(
            @a_2 Map<String, Object> map
    );

    /**
     * 获取订单列表
     */
    @o_2("api/vip/getOrderList")
    ob.b_2<BaseResponse<OrderRecordBean>> getOrderList();

    /**
     * 提交退款请求
     */
    @o_2("api/vip/reqfundV1")
    ob.b_2<BaseResponse<m_2>> requestFund(
            @a_2 Map<String, Object> map
    );

    /**
     * 微信支付接口调起，获取支付参数
     */
    @o_2("api/vip/getVipPayParams")
    ob.b_2<BaseResponse<WxPayParamBean>> getVipPayParams(
            @a_2 Map<String, Object> map
    );

    /**
     * 查询会员订单支付结果
     */
    @o_2("api/vip/queryVipOrder")
    ob.b_2<BaseResponse<Object>> queryVipOrder(
            @a_2 Map<String, Object> map
    );

    /**
     * 查询视频处理状态
     */
    @o_2("api/ai/queryVedio")
    ob.b_2<BaseResponse<m_2>> queryVideo(@a_2 Map<String, Object> map);

    /**
     * 创建证件照
     */
    @o_2("api/ai/createIDPhoto")
    ob.b_2<BaseResponse<IDPhotoBean>> createIdPhoto(
            @a_2 Map<String, Object> info
    );

    /**
     * 完成证件照创建
     */
    @o_2("api/ai/completeCreateIDPhoto")
    ob.b_2<BaseResponse<IDPhotoBean>> completeCreateIdPhoto(
            @a_2 RequestBody body
    );

    /**
     * vip取消订单接口
     */
    @o_2("api/vip/unSign")
    ob.b_2<BaseResponse<m_2>> unsignVip();

    /**
     * 上报支付错误
     */
    @o_2("api/vip/payError")
    ob.b_2<BaseResponse<Object>> reportPayError(@a_2 Map<String, Object> info);

    /**
     * 提交图片处理任务
     */
    @o_2("api/ai/dealImage")
    ob.b_2<BaseResponse<DealImageBean>> dealImage(@a_2 Map<String, Object> map);

    /**
     * 提交视频处理任务
     */
    @o_2("api/ai/dealVedio")
    ob.b_2<BaseResponse<m_2>> dealVideo(@a_2 Map<String, Object> params);

    /**
     * 获取发型分页列表
     */
    @o_2("api/ai/hairPageList")
    ob.b_2<BaseResponse<HairPageListBean>> getHairPageList(@a_2 Map<String, Object> map);

    /**
     * 获取发型分页列表（hairPageList2）
     */
    @o_2("api/ai/hairPageList2")
    ob.b_2<BaseResponse<HairPageListBean>> getHairPageList2(@a_2 Map<String, Object> map);

    /**
     * 获取VideoStyle列表
     */
    @o_2("api/ai/vedioPageList")
    ob.b_2<BaseResponse<VideoStyleListBean>> getVideoStyleList(@a_2 Map<String, Object> map);

    /**
     * 处理图片并返回结果卡片
     */
    @o_2("api/ai/dealImage")
    ob.b_2<BaseResponse<ResultCardBean>> dealImageToCard(@a_2 Map<String, Object> map);

    /**
     * 列出历史图片
     */
    @o_2("api/imghistory/list")
    ob.b_2<BaseResponse<ResultHistoryListBean>> listImageHistory(@a_2 Map<String, Object> map);

    /**
     * 删除某个历史图片
     */
    @o_2("api/imghistory/delete")
    ob.b_2<BaseResponse<ResultCardBean>> deleteImageHistory(@a_2 Map<String, Object> map);

    /**
     * 提交翻译任务
     */
    @o_2("api/ai/fanyi")
    ob.b_2<BaseResponse<TranslateResult>> translate(@a_2 Map<String, Object> postData);

    /**
     * 上报打点
     */
    @o_2("appNa/reportPoint")
    ob.b_2<BaseResponse<Object>> reportPoint(@a_2 Map<String, Object> data);


    /**
     * 首页风格分类列表
     */
    @o_2("api/ai/homeV1Types")
    ob.b_2<BaseResponse<HotStyleTypesListBean>> getHotStyleTypes();

    /**
     * 首页风格列表
     */
    @o_2("api/ai/homeV1List")
    ob.b_2<BaseResponse<HotStyleListBean>> getHotStyleListV1(@a_2 Map<String, Object> postData);

    /**
     * 首页风格配置
     */
    @o_2("api/ai/homeV1Msg")
    ob.b_2<BaseResponse<HotStyleMsgBean>> getHotStyleMsg(@a_2 Map<String, Object> postData);

    /**
     * 首页图片风格分页列表
     */
    @o_2("api/ai/homepageImagePageList")
    ob.b_2<BaseResponse<HotStyleListBean>> getHomepageImagePageList(@a_2 Map<String, Object> postData);

    /**
     * Builds ApiService instances. All client, converter and call-adapter wiring lives in
     * createService.
     */
    class ApiServiceFactory {

        /**
         * Each call builds a new OkHttpClient and Retrofit. Services from separate calls therefore
         * share no connection pool, so callers should reuse one returned instance.
         */
        public static ApiService createService(Context context) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.P(true);

            builder.d(30, TimeUnit.SECONDS);
            builder.O(30, TimeUnit.SECONDS);
            builder.Q(30, TimeUnit.SECONDS);

            // 设置okhttp拦截器
            SignInterceptor signInterceptor = new SignInterceptor(CryptoUtils.getKey());
            // The key is read once here. The interceptor uses it both to encrypt request bodies
            // and to decrypt response data, so both directions use the same key for the life of
            // this client.
            builder.M().add(signInterceptor);

            // 创建retrofit服务
            Retrofit retrofit = new Retrofit.Builder()
                    .client(builder.b())
                    .baseUrl("https://api.photo-app.example/camera-api/")
                    .addConverterFactory(JsonConverterFactory.createDefault())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.d())
                    .e();

            // Retrofit requires the base URL to end with "/". The relative paths above depend on
            // that trailing slash to keep the camera-api segment.
            return retrofit.create(ApiService.class);
        }
    }
}
