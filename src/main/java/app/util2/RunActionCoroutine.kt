/*
 * Runs a CallbackTask once, inside the coroutine scope that calls it.
 */
package app.util2

import androidx.window.layout.CallbackTask
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.RunActionCoroutine(action: CallbackTask): Unit {
    action.invoke()
}
