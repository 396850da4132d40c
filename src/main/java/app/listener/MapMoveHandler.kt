/*
 * Callback that casts its argument to TaxiStop and centres the MainActivity's taxiView map on that
 * stop's lat and lng.
 */
package app.listener

import com.galbefen.MainActivity
import app.transport.model.TaxiStop
import app.util3.ExpandViewBinding

class MapMoveHandler(val view: ExpandViewBinding, val type: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        when (type) {
            // Both branches do the same thing, and a null or non-TaxiStop argument throws at the
            // cast.
            0 -> { val item = data as TaxiStop; (view.activity as MainActivity).taxiView.map.centerMap(item.lat, item.lng) }
            else -> { val item = data as TaxiStop; (view.activity as MainActivity).taxiView.map.centerMap(item.lat, item.lng) }
        }
    }
}
