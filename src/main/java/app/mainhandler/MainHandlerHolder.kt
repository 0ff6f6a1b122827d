/*
 * Gives access to a Handler; the default holder only keeps the one it was given.
 */
package app.mainhandler

import android.os.Handler

interface MainHandlerHolder {
    val handler: Handler
}

class DefaultMainHandlerHolder(override val handler: Handler) : MainHandlerHolder
