package app.taxilist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListHeaderBinding
import app.map2.MapOverlayController
import app.stop.TaxiStop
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
    var taxiList = ArrayList<TaxiStop>()
    var adapter: RecyclerView.Adapter<*>? = null

    // region the list redrawn from the taxi view's stands (TaxiView.open, TaxiView.resetView)
    /** The list layout under the name the stand loader (TaskRunnable 13) uses. */
    val binding: ListHeaderBinding get() = mainLayout

    /** Takes the taxi view's current stands, redraws the list and shows the header text only when none matched. */
    fun refresh() {
        taxiList = taxiView.taxiList
        adapter?.notifyDataSetChanged()
        mainLayout.headerText.visibility = if (taxiList.isEmpty()) View.VISIBLE else View.GONE
    }
    // endregion
}
