package app.tordato

import android.view.LayoutInflater
import android.widget.LinearLayout
import app.ui4.HorizontalTabBar
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The real-time page (the bottom menu's REALTIME, shown as "liveTrafficConditionsView"), made on
 * first use by MainActivity. No class of the tree plays that role; inferred from its callers:
 * the CCTV snapshot panel puts its header buttons into binding.liveTrafficConditionsHeaderView,
 * and the "my real-time" empty state (LiveTrafficClickListener) selects a mode (a MODES string
 * id) with selectTab and then marks an entry of the page's tab bar (getTabBar).
 */
class LiveTrafficConditionsView(val activity: MainActivity) {
    /** The views of live_traffic_conditions.xml that the page's parts use. */
    inner class Binding {
        val root = LayoutInflater.from(activity).inflate(R.layout.live_traffic_conditions, null, false) as LinearLayout
        val liveTrafficConditionsHeaderView: LinearLayout = root.findViewById(R.id.live_traffic_conditions_header_view)
        val liveTrafficConditionsMainView: LinearLayout = root.findViewById(R.id.live_traffic_conditions_main_view)
        val liveTrafficConditionsTabView: LinearLayout = root.findViewById(R.id.live_traffic_conditions_tab_view)
    }

    val binding = Binding()
    private val tabBar = HorizontalTabBar(activity, binding.liveTrafficConditionsTabView)

    /** The page's tab bar, in its tab view. */
    fun getTabBar(): HorizontalTabBar = tabBar

    /** Opens the page on the given mode (one of LiveTrafficView.MODES, a string id). */
    fun selectTab(mode: Int) {
        LiveTrafficView.currentMode = mode
        activity.showView(binding.root, "liveTrafficConditionsView", activity.currentViewName)
    }
}
