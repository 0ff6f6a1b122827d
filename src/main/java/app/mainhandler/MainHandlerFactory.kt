/*
 * Builds Handlers for a Looper, preferring asynchronous ones whose messages are not held back by
 * synchronization barriers. It also exposes one shared main-thread holder, created when the object
 * is first initialized.
 */
package app.mainhandler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlerFactory {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainHandler: MainHandlerHolder? = runCatching {
        val handler = createHandler(Looper.getMainLooper(), async = true)
        DefaultMainHandlerHolder(handler)
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // From API 28 Handler.createAsync exists; it is called here through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            }
            // Before API 28 the hidden constructor with an async flag is looked up; if it is
            // absent, a plain synchronous Handler is returned.
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }
        return Handler(looper)
    }
}
