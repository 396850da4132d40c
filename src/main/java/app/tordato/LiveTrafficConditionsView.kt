package app.tordato

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.carpark3.ClickListener
import app.cctv2.SnapshotPanel
import app.journey.JourneyTimeView
import app.valdazo.LiveTrafficPanelController
import app.ui4.HeaderController
import app.ui4.HeaderScrollCallback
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

    /** The page's header: its title, and on the snapshot tab the column count button. */
    val header = HeaderController(activity)

    /**
     * The page's parts, made on first use: my live traffic (the bookmarks of the three kinds), the
     * cameras by district, the speed map panels and the journey times.
     */
    private val parts = listOf(lazy { LiveTrafficView(activity) }, lazy { SnapshotPanel(activity) },
        lazy { LiveTrafficPanelController(activity) }, lazy { JourneyTimeView(activity) })
    val liveTrafficView: LiveTrafficView get() = parts[0].value as LiveTrafficView
    val snapshotPanel: SnapshotPanel get() = parts[1].value as SnapshotPanel
    val speedPanels: LiveTrafficPanelController get() = parts[2].value as LiveTrafficPanelController
    val journeyTimes: JourneyTimeView get() = parts[3].value as JourneyTimeView
    /** The webcast tab's page (its locations and the live video of the one picked), made on first use. */
    val webcast by lazy { app.webcast.WebcastController(activity) }

    init {
        binding.liveTrafficConditionsHeaderView.addView(header.getHeaderView(), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        header.setHeaderLabel(activity.getString(R.string.live_traffic_conditions))
        // Tabs: my live traffic, snapshots, webcast, speed panels, journey times (the empty
        // state's button marks 1, 3 and 4 for the three bookmark kinds).
        tabBar.tabSelectionListener = object : HeaderScrollCallback {
            override fun onTabSelected(position: Int) = showTab(position)
        }
        tabBar.renderTabs(arrayOf(R.string.live_traffic_my, R.string.live_traffic_snapshot, R.string.live_traffic_webcast,
            R.string.live_traffic_speed_panel, R.string.live_traffic_journey_time).map { activity.getString(it) }.toTypedArray())
    }

    /** The page's tab bar, in its tab view. */
    fun getTabBar(): HorizontalTabBar = tabBar

    /** Shows the page on the tab at index (0 my live traffic, the bottom menu's REALTIME). */
    fun showTab(index: Int) {
        tabBar.selectedIndex = index
        HorizontalTabBar.refreshTabs(tabBar)
        val main = binding.liveTrafficConditionsMainView
        main.removeAllViews()
        // The tab left stops its refresh.
        if (parts[0].isInitialized()) liveTrafficView.stopAutoRefresh()
        if (parts[1].isInitialized()) snapshotPanel.stopCallbacks()
        if (parts[2].isInitialized()) speedPanels.cancelApiTask()
        if (parts[3].isInitialized()) journeyTimes.stopAutoRefresh()
        header.binding.zoomSpareView.visibility = View.GONE
        val full = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        when (index) {
            0 -> {
                main.addView(liveTrafficView.mainLayout.owner as View, full)
                liveTrafficView.startAutoRefresh()
            }
            1 -> {
                val panel = snapshotPanel
                header.setRightButton(2, ClickListener(22, panel), SnapshotPanel.columnIcons[panel.columnCount - 1], "", true, false)
                panel.setHeaderButton(SnapshotPanel.columnIcons[panel.columnCount - 1], panel.columnButtonDescription())
                main.addView(panel.mainLayout.owner as View, full)
                panel.showDistrictList()
            }
            2 -> main.addView(webcast.createView(), full)
            3 -> {
                main.addView(speedPanels.mainLayout.owner as View, full)
                speedPanels.startCallbacks()
            }
            4 -> {
                journeyTimes.inflateView("liveTrafficConditionsView", null)
                main.addView(journeyTimes.resolveContentView(false), full)
                journeyTimes.startAutoRefresh()
            }
        }
        if (activity.currentView !== binding.root) activity.showView(binding.root, "liveTrafficConditionsView", activity.currentViewName)
    }

    /** Opens the page on the tab of the given mode (one of LiveTrafficView.MODES, a string id). */
    fun selectTab(mode: Int) {
        showTab(when (mode) {
            R.string.live_traffic_snapshot -> 1
            R.string.live_traffic_speed_panel -> 3
            R.string.live_traffic_journey_time -> 4
            else -> 0
        })
    }
}
