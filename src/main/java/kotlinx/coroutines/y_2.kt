/*
 * Converts between a coroutine's internal completion state and Result: failures travel as
 * CompletedExceptionally, successes as the raw value.
 */
package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.internal.recoverStackTrace

internal fun <T> a(result: Any?, continuation: Continuation<T>): Result<T> =
    if (result is CompletedExceptionally) {
        val exception = result.cause
        // The exception's stack trace is rebuilt against the continuation only when
        // RECOVER_STACK_TRACES is on and the continuation is a CoroutineStackFrame; otherwise the
        // original exception is used.
        Result.failure((if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame)
                recoverStackTrace(exception, continuation)
            else exception))
    } else {
        Result.success(result as T)
    }

internal fun <T> Result<T>.b(onCancellation: ((Throwable) -> Unit)? = null): Any? {
    val exception = exceptionOrNull()
    return if (exception == null) {
        val value = getOrNull()
        // For example, Result.success(5) becomes 5, or CompletedWithCancellation(5, handler) when
        // a handler is given.
        if (onCancellation == null) value else CompletedWithCancellation(value, onCancellation)
    } else {
        CompletedExceptionally(exception)
    }
}

internal fun Result<*>.c(continuation: CancellableContinuation<*>): Any? {
    val exception = exceptionOrNull()
    return if (exception != null) {
        CompletedExceptionally(
            (if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame)
                recoverStackTrace(exception, continuation)
            else exception))
    } else {
        getOrNull()
    }
}
