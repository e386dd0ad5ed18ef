package app.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dortera.qiancamera.MintsApplication
import network.ApiService

/**
 * Holds a screen between attachView and detachView. Replies that arrive after detachView find
 * isViewDetached true and leave the screen alone.
 */
open class BasePresenter<V : Any> {
    private var attached: V? = null

    val view: V
        get() = attached!!

    val isViewDetached: Boolean
        get() = attached == null

    /** The screen's lifecycle, when the screen has one: answers stop when it ends. */
    val lifecycle: Lifecycle?
        get() = (attached as? LifecycleOwner)?.lifecycle

    val apiService: ApiService
        get() = MintsApplication.getInstance().apiService

    fun attachView(view: V) {
        attached = view
    }

    fun detachView() {
        attached = null
    }
}
