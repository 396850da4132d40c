package app.oblalio

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bookmark2.SwitchRunnable
import app.model2.AlertInfo
import app.ui2.OblaLioAdapter
import app.ui4.HeaderController
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.TrafficNewsViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** The traffic news pager. */
class OblaLioPage(val activity: MainActivity) {
    // --- the page's layout and its refresh state (LayoutAdjuster, SwitchRunnable) ---
    /** The page's views, inflated from traffic_news_view. */
    val mainLayout: TrafficNewsViewBinding =
        TrafficNewsViewBinding.bind(LayoutInflater.from(activity).inflate(R.layout.traffic_news_view, null))

    /** The content sections that sit above the bottom menu. */
    val viewArray: Array<View> = arrayOf(
        mainLayout.incidentView,
        mainLayout.roadworkView,
        mainLayout.arrangementView,
        mainLayout.myNewsView,
    )

    /** The one-off listener that sizes the sections once the menu is laid out. */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /** The news type shown: "incident", "roadworks" or "notice". */
    var newsType: String = "incident"

    /** Milliseconds between automatic refreshes of the shown news. */
    var refreshInterval: Int = 10000

    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    val handler: Handler = Handler(Looper.getMainLooper())

    // region the three news lists (incidents, roadworks, special arrangements), their read
    // and region filters and the "more" menu (ActivityAction, ResponseHandler and the oblalio
    // listeners and callbacks)
    /** The scope the pull-to-refresh listeners launch in: the page's own. */
    val coroutineScope: CoroutineScope get() = scope

    /** The tab shown: 0 incidents, 1 roadworks, 2 special arrangements (notices), 3 my news. */
    var pageIndex = 0
    /** The region tab picked on the arrangement tab (HK, KL, NT, NA) and on the roadwork tab (all, HK, KL, NT). */
    var noticeIndex = 0
    var roadworkIndex = 0
    /** The region the arrangement or roadwork list is filtered on; "ALL" or "" filters nothing. */
    var selectedRegion = "ALL"
    /** 1 while a news list is shown, 0 on my news; the "more" menu offers the display settings only on a list. */
    var listType = 1
    /** 'A' every item, 'U' unread items only, 'R' read items only. */
    var readFilter = 'A'
    /** The "more" menu's entries in their order, each with its listener. */
    var moreArray: LinkedHashMap<String, View.OnClickListener> = linkedMapOf()
    /** The page this one was opened from. */
    var fromView = ""

    val incidentItems = ArrayList<AlertInfo>()
    val roadworkItems = ArrayList<AlertInfo>()
    val noticeItems = ArrayList<AlertInfo>()
    /** The lists behind the tabs, under the names the pull-to-refresh listener reads. */
    val incidentDataList: ArrayList<AlertInfo> get() = incidentItems
    val roadworkDataList: ArrayList<AlertInfo> get() = roadworkItems
    val noticeDataList: ArrayList<AlertInfo> get() = noticeItems

    var incidentAdapter: OblaLioAdapter? = null
    var roadworkAdapter: OblaLioAdapter? = null
    var noticeAdapter: OblaLioAdapter? = null

    lateinit var newHeaderView: HeaderController
    lateinit var tabBar: HorizontalTabBar

    /** The roadwork tabs' region ids as the roadworks table keeps them (the answer's rid): the tab's index, "ALL" for the first. */
    private val roadworkRegions = arrayOf("ALL", "1", "2", "3")
    private val noticeRegions = arrayOf("HK", "KL", "NT", "NA")
    private val roadworkRegionViews = arrayOf(R.id.traffic_news_roadwork_all_view, R.id.traffic_news_roadwork_hk_view, R.id.traffic_news_roadwork_kl_view, R.id.traffic_news_roadwork_nt_view)
    private val roadworkRegionBars = arrayOf(R.id.traffic_news_roadwork_all_bar, R.id.traffic_news_roadwork_hk_bar, R.id.traffic_news_roadwork_kl_bar, R.id.traffic_news_roadwork_nt_bar)
    private val roadworkRegionLabels = arrayOf(R.id.traffic_news_roadwork_all_label, R.id.traffic_news_roadwork_hk_label, R.id.traffic_news_roadwork_kl_label, R.id.traffic_news_roadwork_nt_label)
    private val noticeRegionViews = arrayOf(R.id.traffic_news_arrangement_hk_view, R.id.traffic_news_arrangement_kl_view, R.id.traffic_news_arrangement_nt_view, R.id.traffic_news_arrangement_na_view)
    private val noticeRegionBars = arrayOf(R.id.traffic_news_arrangement_hk_bar, R.id.traffic_news_arrangement_kl_bar, R.id.traffic_news_arrangement_nt_bar, R.id.traffic_news_arrangement_na_bar)
    private val noticeRegionLabels = arrayOf(R.id.traffic_news_arrangement_hk_label, R.id.traffic_news_arrangement_kl_label, R.id.traffic_news_arrangement_nt_label, R.id.traffic_news_arrangement_na_label)

    private fun <T : View> view(id: Int): T = mainLayout.root.findViewById(id)

    /**
     * Builds the page for a visit from [fromView]: the header (back, "more"), the tab bar, the
     * region tabs and the three lists, then selects the tab last shown. Showing the page is left
     * to the caller.
     */
    fun setupLayout(fromView: String) {
        this.fromView = fromView
        newHeaderView = HeaderController(activity)
        newHeaderView.showBackButton()
        newHeaderView.setLeftButton(View.OnClickListener { activity.goBack() }, R.drawable.back, false, true, 81)
        newHeaderView.setRightButton(2, OblaLioClickListener3(this, 0), R.drawable.more_3x, activity.getString(R.string.general_more), true, false)
        newHeaderView.setHeaderLabel(activity.getString(R.string.main_button_traffic_news))
        newHeaderView.applyBackgroundColors()
        view<LinearLayout>(R.id.traffic_news_header_view).apply {
            removeAllViews()
            addView(newHeaderView.getHeaderView())
        }

        tabBar = HorizontalTabBar(activity, view<HorizontalScrollView>(R.id.traffic_news_scroll_view))
        tabBar.eventListener = object : HeaderScrollCallback {
            override fun onTabSelected(position: Int) = selectTab(position, -1)
        }
        tabBar.renderTabs(arrayOf(
            activity.getString(R.string.traffic_news_special_news),
            activity.getString(R.string.traffic_news_roadwork),
            activity.getString(R.string.traffic_news_arrangement),
            activity.getString(R.string.traffic_news_my_followed_news)
        ))

        // Region tabs: OblaLioIndexListener type 0 picks an arrangement region, any other a roadwork region.
        val roadworkNames = arrayOf(R.string.general_all, R.string.traffic_news_my_news_HK, R.string.traffic_news_my_news_KL, R.string.traffic_news_my_news_NT)
        val noticeNames = arrayOf(R.string.traffic_news_my_news_HK, R.string.traffic_news_my_news_KL, R.string.traffic_news_my_news_NT, R.string.traffic_news_my_news_NA)
        for (i in roadworkRegionViews.indices) {
            view<TextView>(roadworkRegionLabels[i]).text = activity.getString(roadworkNames[i])
            view<LinearLayout>(roadworkRegionViews[i]).setOnClickListener(OblaLioIndexListener(this, i, 1))
        }
        for (i in noticeRegionViews.indices) {
            view<TextView>(noticeRegionLabels[i]).text = activity.getString(noticeNames[i])
            view<LinearLayout>(noticeRegionViews[i]).setOnClickListener(OblaLioIndexListener(this, i, 0))
        }

        // Each list's taps open the item (OblaLioUpdateCallback 6 to 8); pulling it down fetches
        // its news again (OblaLioActionListener 0 incidents, 1 arrangements, 2 roadworks).
        incidentAdapter = OblaLioAdapter(activity, incidentItems, OblaLioUpdateCallback(this, 6))
        noticeAdapter = OblaLioAdapter(activity, noticeItems, OblaLioUpdateCallback(this, 7))
        roadworkAdapter = OblaLioAdapter(activity, roadworkItems, OblaLioUpdateCallback(this, 8))
        val lists = arrayOf(
            Triple(R.id.traffic_news_incident_recycler_view, R.id.traffic_news_incident_refresh_view, incidentAdapter),
            Triple(R.id.traffic_news_arrangement_recycler_view, R.id.traffic_news_arrangement_refresh_view, noticeAdapter),
            Triple(R.id.traffic_news_roadwork_recycler_view, R.id.traffic_news_roadwork_refresh_view, roadworkAdapter)
        )
        lists.forEachIndexed { kind, (listId, refreshId, adapter) ->
            val list = view<RecyclerView>(listId)
            list.layoutManager = LinearLayoutManager(activity)
            list.adapter = adapter
            view<SwipeRefreshLayout>(refreshId).setOnRefreshListener(OblaLioActionListener(this, kind))
        }
        view<Button>(R.id.traffic_news_my_news_page0_2_button).setOnClickListener(OblaLioClickListener3(this, 1))

        selectTab(pageIndex, -1)
    }

    /**
     * Shows tab [page] (0 incidents, 1 roadworks, 2 special arrangements, 3 my news); on the
     * roadwork and arrangement tabs an [index] of 0 or more also picks that region tab. The list
     * is then loaded again.
     */
    fun selectTab(page: Int, index: Int) {
        pageIndex = page
        newsType = when (page) {
            1 -> "roadworks"
            2 -> "notice"
            else -> "incident"
        }
        listType = if (page == 3) 0 else 1
        viewArray.forEachIndexed { i, section -> section.visibility = if (i == page) View.VISIBLE else View.GONE }
        if (index >= 0) {
            if (page == 1) roadworkIndex = index
            if (page == 2) noticeIndex = index
        }
        selectedRegion = when (page) {
            1 -> roadworkRegions[roadworkIndex]
            2 -> noticeRegions[noticeIndex]
            else -> "ALL"
        }
        if (::tabBar.isInitialized) {
            tabBar.selectedIndex = page
            HorizontalTabBar.refreshTabs(tabBar)
        }
        // The picked region tab is underlined in the selected tab colour.
        val selectedColor = UiHelper.getColorResource(activity, 34)
        roadworkRegionBars.forEachIndexed { i, id -> view<View>(id).setBackgroundColor(if (i == roadworkIndex) selectedColor else 0) }
        noticeRegionBars.forEachIndexed { i, id -> view<View>(id).setBackgroundColor(if (i == noticeIndex) selectedColor else 0) }
        reloadList()
        // The shown tab's news is asked for now and again at its interval (SwitchRunnable 18).
        stopAutoUpdate()
        handler.post(SwitchRunnable(18, this))
    }

    fun selectNoticeRegion(index: Int) = selectTab(2, index)

    fun selectRoadworkRegion(index: Int) = selectTab(1, index)

    /** Stops the timed refresh of the shown news (SwitchRunnable 18 reposts itself on handler). */
    fun stopAutoUpdate() {
        handler.removeCallbacksAndMessages(null)
    }

    /** The ids of the items of a record type ("incident", "roadworks", "notice") already opened. */
    private fun openedIds(recordType: String): HashSet<String> {
        val rows = UiHelper.executeQuery(
            "SELECT openedId FROM etraffic_opened_record WHERE recordtype=?",
            arrayListOf(hashMapOf('s' to recordType))
        )
        val ids = HashSet<String>()
        for (i in rows.indices) UiHelper.getResultField(i, "openedId", rows)?.let { ids.add(it) }
        return ids
    }

    /**
     * Loads the shown tab's list again from its table, keeping the read filter and region, and
     * shows "no result" when nothing is left. Each item's content is packed as OblaLioAdapter
     * reads it: type||header||day||time||desc||region||operator.
     */
    fun reloadList() {
        val items: ArrayList<AlertInfo>
        val rows: List<HashMap<String, String>>
        when (newsType) {
            "roadworks" -> {
                items = roadworkItems
                val params = ArrayList<HashMap<Char, String>>()
                var where = ""
                if (selectedRegion != "ALL" && selectedRegion != "") {
                    params.add(hashMapOf('s' to selectedRegion))
                    where = "WHERE region=?"
                }
                rows = UiHelper.executeQuery("SELECT * FROM etraffic_roadworks $where", params)
            }
            "notice" -> {
                items = noticeItems
                rows = UiHelper.executeQuery("SELECT * FROM etraffic_notice WHERE region=?", arrayListOf(hashMapOf('s' to selectedRegion)))
            }
            else -> {
                items = incidentItems
                rows = UiHelper.executeQuery("SELECT * FROM etraffic_incident ORDER BY CAST(sort_order AS INTEGER)", null)
            }
        }
        val opened = openedIds(newsType)
        items.clear()
        for (i in rows.indices) {
            val row = rows[i]
            fun col(name: String) = row[name] ?: ""
            val id: String
            val content: String
            var preview = ""
            var speech = ""
            when (newsType) {
                "roadworks" -> {
                    id = col("roadworkId")
                    content = listOf("roadworks", col("title"), col("period"), "", "", col("region"), col("markerColor")).joinToString("||")
                }
                "notice" -> {
                    id = col("noticeId")
                    content = listOf("notice", col("title"), col("period"), "", "", col("region"), "").joinToString("||")
                }
                else -> {
                    id = col("iId")
                    content = listOf(col("incidentType"), col("title"), col("incidentDate"), col("incidentTime"), col("content"), "", "").joinToString("||")
                    preview = col("content")
                    speech = col("speech")
                }
            }
            val read = opened.contains(id)
            if ((readFilter == 'U' && read) || (readFilter == 'R' && !read)) continue
            items.add(AlertInfo(id, content, preview, speech, read, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, 0))
        }
        incidentAdapter?.notifyDataSetChanged()
        roadworkAdapter?.notifyDataSetChanged()
        noticeAdapter?.notifyDataSetChanged()
        view<View>(R.id.traffic_news_incident_no_result_view).visibility = if (incidentItems.isEmpty()) View.VISIBLE else View.GONE
        view<View>(R.id.traffic_news_roadwork_no_result_view).visibility = if (roadworkItems.isEmpty()) View.VISIBLE else View.GONE
        view<View>(R.id.traffic_news_arrangement_no_result_view).visibility = if (noticeItems.isEmpty()) View.VISIBLE else View.GONE
        for (id in arrayOf(R.id.traffic_news_incident_refresh_view, R.id.traffic_news_roadwork_refresh_view, R.id.traffic_news_arrangement_refresh_view)) {
            view<SwipeRefreshLayout>(id).isRefreshing = false
        }
    }

    /** Marks each listed item read or unread from the opened records and redraws the unread dots. */
    fun updateUnreadIndicators() {
        for ((items, recordType) in listOf(incidentItems to "incident", roadworkItems to "roadworks", noticeItems to "notice")) {
            val opened = openedIds(recordType)
            items.forEach { it.enabled = opened.contains(it.infoID) }
        }
        incidentAdapter?.notifyDataSetChanged()
        roadworkAdapter?.notifyDataSetChanged()
        noticeAdapter?.notifyDataSetChanged()
    }

    companion object {
        /** A tapped item opens on the news page and counts as read from then on. */
        fun onNewsItemSelected(page: OblaLioPage, alert: AlertInfo) {
            val parts = alert.content.split("||")
            val type = parts[0]
            val activity = page.activity
            activity.oblaLioView.loadNews("Traffic News", alert.infoID, type, parts.getOrElse(6) { "" })
            MainActivity.showView(activity, activity.oblaLioView.getContentView())
            TrafficOpenedRecords.saveOpenedRecord(alert.infoID, type)
            alert.enabled = true
            page.updateUnreadIndicators()
        }
    }
    // endregion
}
