package app.util2

import androidx.window.layout.o_2
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the action inside the coroutine and returns nothing.
 */
suspend fun CoroutineScope.RunActionCoroutine(action: o_2): Unit {
    action.invoke()
}
