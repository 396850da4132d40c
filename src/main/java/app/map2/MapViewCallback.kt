/*
 * One callback type whose behaviour is picked by mode: mode 0 casts the argument to a map entry
 * holding a Bitmap and returns false. Every other mode expects a Throwable, redraws the view and
 * returns Unit, and mode 2 also sets loadFailed first.
 */
package app.map2

import android.graphics.Bitmap
import com.galbefen.map.MwyMapView

class MapViewCallback(
    private val view: MwyMapView,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (mode) {
            0 -> {
                // An argument that is not an Entry with a Bitmap value throws ClassCastException.
                val entry = o as Map.Entry<*, *>
                val bitmap = entry.value as Bitmap
                return false
            }
            1 -> {
                // The throwable is only cast, never inspected.
                return (o as Throwable).let { _ ->
                    view.invalidate()
                    Unit
                }
            }
            2 -> {
                return (o as Throwable).let { _ ->
                    view.loadFailed = true
                    view.invalidate()
                    Unit
                }
            }
            else -> {
                return (o as Throwable).let { _ ->
                    view.invalidate()
                    Unit
                }
            }
        }
    }
}
