package app.util2

import androidx.window.layout.WindowInfoTracker
import com.galbefen.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn

/**
 * windowLayoutCollector.
 * Collects the activity's window layout info (foldable device display state)
 * on the main dispatcher and hands each update to [FoldStateCollector].
 */
class WindowLayoutCoroutine(  private val activity: MainActivity) {
    /**
     * This stays suspended while layout updates keep coming and ends when the collecting coroutine
     * is cancelled.
     */
    suspend fun  start( ) {
        windowLayoutCollector(activity)
    }

    private suspend fun windowLayoutCollector(activity: MainActivity) {
        val windowInfo =
            WindowInfoTracker.getOrCreate(activity)
        val foldStateCollector = FoldStateCollector(activity)
        // flowOn moves only the upstream to Main; FoldStateCollector.emit runs in the caller's
        // context.
        val flow = windowInfo.windowLayoutInfo(activity).flowOn(Dispatchers.Main)
        flow.collect(
            foldStateCollector
        )
    }
}
