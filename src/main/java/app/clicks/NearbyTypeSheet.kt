package app.clicks

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.MainActivity

/**
 * State of the nearby transport type filter sheet while it is open: its dialog and views, the
 * type ids and taxi keys it lists, and the icon and name maps the rows are built from.
 */
class NearbyTypeSheet {
    lateinit var activity: MainActivity
    lateinit var dialog: Dialog
    lateinit var iconMap: HashMap<String, Int>
    lateinit var nameMap: HashMap<String, Int>
    lateinit var taxiNameMap: HashMap<String, Int>
    lateinit var taxiALLArray: HashMap<String, Int>
    lateinit var typeIds: Array<Int>
    lateinit var taxiKeys: Array<String>
    lateinit var nearbyTypeCloseView: LinearLayout
    lateinit var nearbyTypeShowList: LinearLayout
    lateinit var nearbyTaxiShowList: LinearLayout
    lateinit var nearbyTypeFilterLabel: TextView
    lateinit var nearbyTypeShowLabel: TextView
    lateinit var nearbyTaxiShowLabel: TextView
    lateinit var nearbyTypeContentView: LinearLayout
}
