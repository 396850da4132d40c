package app.util2

import androidx.window.layout.CallbackTask

/**
 * Wraps a CallbackTask so its invoke can be called from a suspend function.
 */
class SuspendBlockLambda(private val completionDelayMillis: CallbackTask) {
    suspend fun invokeSuspend() {
        completionDelayMillis.invoke()
    }
}
