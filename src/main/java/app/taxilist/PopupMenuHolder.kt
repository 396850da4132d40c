package app.taxilist

import androidx.recyclerview.widget.RecyclerView
import app.binding.ListHeaderBinding
import app.map2.MapOverlayController
import app.taxi.TaxiView
import com.galbefen.MainActivity

/**
 * What the taxi list keeps together: the page (activity, its list layout), the taxi view it
 * belongs to with that view's map and stand list, the list adapter and the row last selected
 * (-1 for none).
 */
class PopupMenuHolder {
    var activity: MainActivity? = null
    lateinit var mainLayout: ListHeaderBinding
    var selectedIndex = -1
    lateinit var taxiView: TaxiView
    lateinit var map: MapOverlayController
    var taxiList = ArrayList<app.stop.TaxiStop>()
    var adapter: RecyclerView.Adapter<*>? = null
}
