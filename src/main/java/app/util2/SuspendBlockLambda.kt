package app.util2

import androidx.window.layout.o_2

/**
 * Wraps an o_2 so its invoke can be called from a suspend function.
 */
class SuspendBlockLambda(private val completionDelayMillis: o_2) {
    suspend fun invokeSuspend() {
        completionDelayMillis.invoke()
    }
}
