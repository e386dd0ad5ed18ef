/*
 * Builds a main-looper coroutine dispatcher backed by an asynchronous Handler where the platform
 * allows one, so its messages are not held behind sync barriers.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object AndroidDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Returns a plain Handler when async is off or the API level is below 16. API 28 and up call
     * Handler.createAsync reflectively. Levels 16 to 27 use the hidden three-argument constructor
     * with async set to true.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (!async || Build.VERSION.SDK_INT < 16) {
            return Handler(looper)
        }
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            return method.invoke(null, looper) as Handler
        }
        val ctor = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // Hidden constructor absent. Fall back to non-async constructor.
            return Handler(looper)
        }
        return ctor.newInstance(looper, null, true)
    }

    /**
     * Any failure while building the dispatcher leaves this null.
     */
    val mainDispatcher: DispatcherBase? = try {
        HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }
}
