package mtr.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DualListBinding
import app.recycler.RecyclerViewUtils
import app.route.MtrRoute
import app.ui2.MultiCallback
import app.ui2.TransportListAdapter
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import railway.MtrRouteView
import webcast.ResponseHandler

/**
 * Two roles under one name: the MTR route page of [activity] (made with its page type), and the
 * views of one cycling row in the route search results.
 */
class RouteViewHolder : MtrRouteView {
    var activity: MainActivity? = null
    var type = 0

    lateinit var roteSearchCyclingWarningLabel: TextView
    lateinit var routeSearchCyclingDirectionIcon: ImageView
    lateinit var routeSearchCyclingDistanceLabel: TextView
    lateinit var routeSearchCyclingView: LinearLayout
    lateinit var routeSearchCyclingLocationLabel: TextView
    lateinit var routeSearchCyclingDetailView: LinearLayout
    lateinit var routeSearchCyclingIconView: LinearLayout
    lateinit var routeSearchCyclingWarningView: LinearLayout

    constructor(activity: MainActivity, type: Int) {
        this.activity = activity
        this.type = type
    }

    constructor(
        warningLabel: TextView, directionImg: ImageView, distanceLabel: TextView, layout: LinearLayout,
        locationLabel: TextView, menuView: LinearLayout, warningImgView: LinearLayout, warningView: LinearLayout
    ) {
        roteSearchCyclingWarningLabel = warningLabel
        routeSearchCyclingDirectionIcon = directionImg
        routeSearchCyclingDistanceLabel = distanceLabel
        routeSearchCyclingView = layout
        routeSearchCyclingLocationLabel = locationLabel
        routeSearchCyclingDetailView = menuView
        routeSearchCyclingIconView = warningImgView
        routeSearchCyclingWarningView = warningView
    }

    // region the MTR route page (made with its page type): the lines with ETA, and the
    // stations of the line picked, whose tap opens the MTR ETA view (MultiCallback 25).
    /** The page's views (the dual list page: header, line list, station list), made on first use. */
    private var pageBinding: DualListBinding? = null
    private var pageHeader: HeaderController? = null
    /** The line whose stations are listed; null while the line list shows. */
    var selectedRoute: MtrRoute? = null
    private val lineItems = ArrayList<Any>()
    private val stationItems = ArrayList<Any>()

    private fun page(): DualListBinding = pageBinding ?: DualListBinding.bind(
        LayoutInflater.from(activity).inflate(R.layout.lrt_route_view, null, false)
    ).also { pageBinding = it }

    private fun header(): HeaderController = pageHeader ?: HeaderController(activity!!).also { pageHeader = it }

    /** The page's root view. */
    fun contentView(): LinearLayout = page().rightListLayout

    fun getExpandView(): LinearLayout = contentView()

    /** Forgets the line picked, so the next reload shows the line list. */
    fun resetSelection() {
        selectedRoute = null
    }

    /** Shows the line list, or the stations of the line picked. */
    fun reload() {
        val route = selectedRoute
        if (route == null) showLines() else showStations(route)
    }

    /** Picks a line ("ALL" for every station) and lists its stations. */
    fun select(route: MtrRoute) {
        selectedRoute = route
        showStations(route)
    }

    override fun selectRoute(route: MtrRoute) = select(route)

    private fun showHeader(label: String, onBack: View.OnClickListener) {
        val header = header()
        header.setHeaderLabel(label)
        header.setContentView(LinearLayout(activity))
        header.setLeftButton(onBack, R.drawable.back, false, true, 81)
        HeaderController.resetHeaderLayout(header)
        val headerLayout = page().leftListLayout
        // Emptied first: the header view may still be attached from the last call.
        headerLayout.removeAllViews()
        headerLayout.addView(header.getHeaderView())
    }

    private fun showLines() {
        val act = activity!!
        val binding = page()
        showHeader(act.getText(R.string.transport_route_with_eta).toString(), View.OnClickListener { act.goBack() })
        val nameColumn = when (Main.languageCode) {
            "EN" -> "NAMEE"
            "SC" -> "NAMES"
            else -> "NAMEC"
        }
        val rows = UiHelper.runQuery(
            "SELECT MTR_LINECODE, $nameColumn NAME FROM MTR_POLYU_LINE WHERE hasEta = 'Y' ORDER BY LINE_ID",
            null,
            Main.transportDatabase!!
        )
        lineItems.clear()
        // "ALL" comes first: the adapter shows it as all routes, and its stations are every MTR station.
        lineItems.add(MtrRoute("ALL", "", "", "", ""))
        for (i in rows.indices) {
            lineItems.add(MtrRoute(UiHelper.getResultField(i, "MTR_LINECODE", rows)!!, "", "", UiHelper.getResultField(i, "NAME", rows)!!, ""))
        }
        binding.rightRecyclerView.visibility = View.GONE
        binding.leftRecyclerView.visibility = View.VISIBLE
        binding.leftRecyclerView.adapter = TransportListAdapter(act, lineItems, ResponseHandler(20, this), 'L')
        binding.leftRecyclerView.layoutManager = LinearLayoutManager(act)
        UiHelper.setDefaultBackground(binding.rightListLayout, 3, act)
    }

    private fun showStations(route: MtrRoute) {
        val act = activity!!
        val binding = page()
        val label = if (route.routeId == "ALL") act.getText(R.string.pt_all_routes_2).toString() else route.name
        showHeader(label, View.OnClickListener {
            resetSelection()
            reload()
        })
        val nameColumn = when (Main.languageCode) {
            "EN" -> "STOP_NAMEE"
            "SC" -> "STOP_NAMES"
            else -> "STOP_NAMEC"
        }
        // A station on several lines is listed once in the "ALL" list.
        val rows = if (route.routeId == "ALL") UiHelper.runQuery(
            "SELECT STOP_ID, $nameColumn NAME, COLORCODE FROM MTR_POLYU_STOPLINE_MAPPING GROUP BY STOP_ID ORDER BY $nameColumn",
            null,
            Main.transportDatabase!!
        ) else UiHelper.runQuery(
            "SELECT STOP_ID, $nameColumn NAME, COLORCODE FROM MTR_POLYU_STOPLINE_MAPPING WHERE MTR_LINECODE = ?",
            arrayListOf(hashMapOf('s' to route.routeId)),
            Main.transportDatabase!!
        )
        stationItems.clear()
        for (i in rows.indices) {
            val stopId = UiHelper.getResultField(i, "STOP_ID", rows)!!
            stationItems.add(MtrRoute(stopId, route.routeId, UiHelper.getResultField(i, "COLORCODE", rows) ?: "", UiHelper.getResultField(i, "NAME", rows)!!, stopId))
        }
        binding.leftRecyclerView.visibility = View.GONE
        binding.rightRecyclerView.visibility = View.VISIBLE
        binding.rightRecyclerView.adapter = TransportListAdapter(act, stationItems, MultiCallback(25, this, route), 0.toByte())
        RecyclerViewUtils.setUpRecyclerView(binding.rightRecyclerView, 1)
        UiHelper.setDefaultBackground(binding.rightListLayout, 3, act)
    }
    // endregion
    /** The dialog the page shows over itself, which ActionClickListener 2's close button dismisses; null until one is shown. */
    var mainLayout: Any? = null
    // region promotions
    /**
     * The promotions role (advertising.PromoResponseHandler and PromoClickListener): the promotions
     * of getPromotion, their news-strip entries, the strip's adapter and the pop-up's dialog.
     */
    val promotionList = ArrayList<app.promotion.PromotionData>()
    val otherInfoList = ArrayList<app.model2.OtherInfoMessage>()
    var infoAdapter: app.ui2.MultiItemAdapter? = null
    val dialogHelper by lazy { app.dialog.NonCloseableDialogHelper(activity!!) }
    // endregion
}
