/*
 * Runs RxJava 1 calls for screens: request binds a client to a lifecycle, and call subscribes on
 * the io scheduler and observes on the main thread. Each of the three Subscriber signals passes
 * through answer, which checks the lifecycle state at the moment of delivery. An error is first
 * turned by messageOf into a user-facing text and wrapped together with its cause.
 */
package manager

import androidx.lifecycle.Lifecycle
import callback.ApiCallback
import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException
import com.dortera.library.net.neterror.Throwable as NetError

/**
 * Runs an ApiService call off the main thread and answers its callback on the main thread. An
 * answer that comes after the caller's lifecycle is destroyed is dropped.
 */
class ApiClient private constructor(private val lifecycle: Lifecycle?) {

    fun <T> call(observable: Observable<T>, callback: ApiCallback<T>) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<T>() {
                override fun onNext(t: T) = answer { callback.onSuccess(t) }
                override fun onError(e: Throwable) = answer { callback.onError(NetError(messageOf(e), e)) }
                override fun onCompleted() = answer { callback.onComplete() }
            })
    }

    private inline fun answer(deliver: () -> Unit) {
        // A null lifecycle never counts as destroyed, so such a client delivers every signal. The
        // check only skips delivery; it does not cancel the request.
        if (lifecycle?.currentState != Lifecycle.State.DESTROYED) deliver()
    }

    private fun messageOf(e: Throwable): String = when (e) {
        is HttpException -> "服务器异常(" + e.code() + ")"
        is IOException -> "网络连接失败，请检查网络"
        is JsonParseException, is JSONException -> "数据解析错误"
        else -> e.message ?: "请求失败"
    }

    companion object {
        fun request(lifecycle: Lifecycle?): ApiClient = ApiClient(lifecycle)
    }
}
