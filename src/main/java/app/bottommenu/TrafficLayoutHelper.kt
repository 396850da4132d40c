package app.bottommenu

import android.widget.LinearLayout
import app.binding.RecyclerViewBinding
import app.ui2.TransportListAdapter
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.MainActivity
import app.text.SharedHelpers

/** Special traffic arrangement view helpers */
class TrafficLayoutHelper {

    /**
     * All of these must be set before either method runs; otherwise lateinit throws.
     */
    lateinit var mainLayout: RecyclerViewBinding
    lateinit var trafficManager: HeaderController
    lateinit var activity: MainActivity
    lateinit var dataStore: TransportListAdapter
    lateinit var routes: ArrayList<Any?>

    /** Makes the special traffic arrangement view fill its parent and returns it */
    fun getTrafficArrangementView(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            mainLayout.rootLayout
        )
        // This is the same view passed to SharedHelpers.setLinearLayoutSize above, not a copy.
        val headerView = mainLayout.rootLayout
        return headerView
    }

    /** Applies the background colour */
    fun applyTrafficColors() {
        // The same colour resource, index 3, goes on all three views so they match.
        this.mainLayout.rootLayout.setBackgroundColor(UiHelper.getColorResource(this.activity, 3))
        this.mainLayout.rootLayout.setBackgroundColor(UiHelper.getColorResource(this.activity, 3))
        this.mainLayout.contentView.setBackgroundColor(UiHelper.getColorResource(this.activity, 3))
    }

    companion object
}
