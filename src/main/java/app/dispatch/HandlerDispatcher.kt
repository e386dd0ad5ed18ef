/*
 * Runs coroutine blocks by posting them to an Android Handler. A paired immediate variant runs
 * blocks inline when the caller is already on the handler's looper.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean
) : DispatcherBase() {

    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * Points at this instance for the immediate variant; otherwise it is filled in by the
     * initializer below.
     */
    @Volatile
    private var _immediate: HandlerDispatcher? = if (invokeImmediately) this else null

    // An immediate dispatcher is its own immediate variant; otherwise one is created once.
    override val immediate: HandlerDispatcher = _immediate ?: HandlerDispatcher(handler, name, true).also {
        _immediate = it
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // The plain dispatcher always posts. The immediate one posts only when the current
        // thread's looper differs from the handler's.
        return !invokeImmediately || Looper.myLooper() != handler.looper
    }

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String {
        return toStringInternalImpl()
            ?: (name ?: handler.toString()).let { if (invokeImmediately) "$it.immediate" else it }
    }

    /**
     * Equality and hash follow the handler's identity, so both variants over one handler compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is HandlerDispatcher && other.handler === handler

    override fun hashCode(): Int = System.identityHashCode(handler)
}
