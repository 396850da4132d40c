/*
 * Switches to the main dispatcher so the view redraw runs on the UI thread.
 */
package app.map2

import com.galbefen.map.MwyMapView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun invalidateScheduler(view: MwyMapView) {
    withContext(Dispatchers.Main) {
        view.invalidate()
    }
}
