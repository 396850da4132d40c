package app.clicks

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.MainActivity

/**
 * The transport type filter sheet of the nearby and taxi pages while it is open: its dialog and
 * views, the icon and name of each type, and the types and taxi keys listed, in row order. The
 * opener fills every field before the rows' listeners can read them.
 */
class NearbyTypeSheet {
    lateinit var activity: MainActivity
    lateinit var dialog: Dialog
    /** Icon and name string of each type id or taxi key. */
    var iconMap: HashMap<String, Int> = HashMap()
    var nameMap: HashMap<String, Int> = HashMap()
    var taxiNameMap: HashMap<String, Int> = HashMap()
    var taxiALLArray: HashMap<String, Int>
        get() = taxiNameMap
        set(value) { taxiNameMap = value }
    var typeIds: Array<Int> = arrayOf()
    var taxiKeys: Array<String> = arrayOf()
    lateinit var nearbyTypeContentView: LinearLayout
    lateinit var nearbyTypeCloseView: LinearLayout
    lateinit var nearbyTypeFilterLabel: TextView
    lateinit var nearbyTypeShowLabel: TextView
    lateinit var nearbyTypeShowList: LinearLayout
    lateinit var nearbyTaxiShowLabel: TextView
    lateinit var nearbyTaxiShowList: LinearLayout
}
