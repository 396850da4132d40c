/*
 * Builds a bottom expandable panel that lists taxi stops near the activity's control point, with a
 * header bar and a map above it. The constructor inflates the panel layout, checks that every
 * required view exists, and packs them into a BaseRequestHolder kept in viewHolder. setUp must run
 * next: it creates the lateinit header and map, reads fare URLs, clears taxiList and the marker
 * lists, and starts a background LoadStopsTask with a JSON request. renderTaxiList then turns
 * taxiList into either per-stand lists or one flat list. Main.groupTaxiByStand picks both the load
 * mode and the render branch.
 */
package app.listener

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.startup.BaseRequestHolder
import app.ui4.ExpandViewController
import app.ui4.HeaderController
import app.map2.MapOverlayController
import app.util2.UiHelper
import app.util3.ExpandViewBinding
import app.binding.ItemBinding
import app.base.TaxiMarkers
import app.taxi.ui.TaxiStopAdapter
import app.transport.model.TaxiStop
import app.ui2.ClickAction

import com.google.android.material.textfield.TouchListener

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import kotlin.KotlinNullPointerException
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers

import util.ViewFinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.json.JSONObject

/**
 * The base class supplies the HEADER, MAIN and EXPAND slots. setUp fills them with the header
 * view, the map layout and the list body.
 */
class XbiTaxiView(main: MainActivity) : ExpandViewController(main) {

    /**
     * Both fields are created only in setUp, so touching them before setUp throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headerView: HeaderController
    lateinit var map: MapOverlayController
    /**
     * Screen density is read once at construction. setUp divides Main.screenHeight by it before it
     * works out the panel heights.
     */
    private val density2 = main.resources.displayMetrics.density
    /**
     * Inflated at construction, but only its incidentsView is used, passed to the map's incidents
     * overlay in setUp.
     */
    val weatherView = ItemBinding.inflateIncidents(inflater)
    /**
     * This scope runs on the main thread. Its SupervisorJob keeps one failing child coroutine from
     * cancelling the others. It is handed to addIncidentsOverlay.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        UiHelper.setThemeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Written only by setUp; the private setter keeps it read-only from outside.
     */
    var fromView = ""
        private set
    private val viewHolder: ExpandViewBinding

    init {
        val controller = ExpandViewBinding('\u0000', 12)
        controller.activity = main
        // The layout is inflated without a parent. Each lookup below throws NullPointerException
        // naming the missing resource, so a layout that lacks a view fails here at construction
        // rather than later.
        val root = SharedHelpers.inflateLayout(main, "from(context)", R.layout.xbi2_taxi_view, null, false)

        val barView = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_bar_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_bar_view)}")

        val controlPointLabel = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_control_point_label) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_control_point_label)}")

        val recyclerView = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_recycler_view) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_recycler_view)}")

        val recyclerViewContainer = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_recycler_view_container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_recycler_view_container)}")

        val recyclerScrollView = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_recycler_view_scroll_view) as ScrollView?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_recycler_view_scroll_view)}")

        // The search image is only required to exist in the layout
        ViewFinder.findChildViewById(root, R.id.xbi2_taxi_search_img) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_search_img)}")

        val searchView = ViewFinder.findChildViewById(root, R.id.xbi2_taxi_search_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${root.resources.getResourceName(R.id.xbi2_taxi_search_view)}")

        // The inflated root itself must be a LinearLayout, or this cast throws ClassCastException.
        val rootView = root as LinearLayout

        // The holder bundles the found views. setUp and renderTaxiList read them back through its
        // fields with casts.
        controller.binding = BaseRequestHolder(
            barView,
            controlPointLabel,
            recyclerView,
            recyclerViewContainer,
            recyclerScrollView,
            searchView,
            rootView,
            7
        )

        UiHelper.setThemeColors(Main.currentTheme, Main.currentMode)
        // Assigned last, so viewHolder is set only after every required view was found.
        viewHolder = controller
    }

    val items = ArrayList<Any>()
    /**
     * Holds the stops that renderTaxiList shows. setUp clears it before the load thread starts. In
     * grouped mode it is filtered by stopName for each stand.
     */
    val taxiList = ArrayList<TaxiStop>()

    override fun setupClickListeners() {
        throw NullPointerException()
    }

    fun setUp(fromView: String) {
        this.fromView = fromView

        // The map starts at the app's initial position and is then recentred on the activity's
        // control point. isLoaded is reset to false afterwards.
        map = MapOverlayController(activity)
        map.updateView2(MainActivity.initialMapLat, MainActivity.initialMapLon, MainActivity.initialMapZoom, false, "XBI2TaxiView")
        map.centerMap(activity.xbiControlPointLat, activity.xbiControlPointLon)
        map.isLoaded = false

        headerView = HeaderController(activity)
        headerView.showBackButton()
        val clkX = ClickHandler(this, 0)
        headerView.setLeftButton(clkX, R.drawable.back, false, true, 81)
        val headerText = activity.getString(R.string.map_layer_taxi_stand)
        headerView.setHeaderLabel(headerText)

        // Shared with the fare button's click action
        val taxiFareURL = Ref.ObjectRef<String>()
        // Starts empty, so the fare action still holds a value when no route settings are cached
        // or the language matches none of the cases.
        taxiFareURL.element = ""
        var taxiOtherURL = ""

        // URLs are read only when routeCache is non-null and non-empty. A language other than EN,
        // TC or SC leaves both empty. A KotlinNullPointerException while reading is swallowed, and
        // whatever values were already set are kept.
        if (Main.routeCache?.isNotEmpty() == true) {
            try {
                when (Main.languageCode) {
                    "EN" -> {
                        taxiFareURL.element = UiHelper.getRouteSetting(1, "TAXI_FARE_URL")
                        taxiOtherURL = UiHelper.getRouteSetting(1, "TAXI_OTHER_URL")
                    }
                    "TC" -> {
                        taxiFareURL.element = UiHelper.getRouteSetting(2, "TAXI_FARE_URL")
                        taxiOtherURL = UiHelper.getRouteSetting(2, "TAXI_OTHER_URL")
                    }
                    "SC" -> {
                        taxiFareURL.element = UiHelper.getRouteSetting(3, "TAXI_FARE_URL")
                        taxiOtherURL = UiHelper.getRouteSetting(3, "TAXI_OTHER_URL")
                    }
                }
            } catch (e: KotlinNullPointerException) {
            }
        }

        val fareData = ClickAction(16, taxiFareURL, this)
        val clkY = ClickHandler(this, 1)
        // The fare button is always added. The fleet-info button is added only when
        // Main.taxiFleetInfoEnabled is true.
        HeaderController.addRightButton(headerView, 2, fareData, R.drawable.fee_btn, activity.getString(R.string.taxi_fee), false, 0)

        if (Main.taxiFleetInfoEnabled) {
            HeaderController.addRightButton(headerView, 1, clkY, R.drawable.taxi_fleet_info, activity.getString(R.string.taxi_fleet_info), true, 0)
        }

        // Marker images are loaded, and stops and marker lists from an earlier setUp are emptied
        // before the new load begins.
        TaxiMarkers.loadMarkerImages(activity)
        taxiList.clear()
        TaxiMarkers.clearAllMarkerLists()

        val data = JSONObject()
        data.put("controlPointId", activity.xbiWebView.cpId)
        data.put("lat", activity.xbiControlPointLat)
        data.put("lon", activity.xbiControlPointLon)
        data.put("lang", Main.languageCode)
        data.put("buffer", UiHelper.getRouteSetting(1, "NEARBY_ROUTE_DIST").toDouble())

        // The load runs on a plain background thread. The mode argument is 0 when stops are
        // grouped by stand and 1 otherwise, read from the same flag renderTaxiList checks.
        if (Main.groupTaxiByStand) {
            Thread(LoadStopsTask(this, data, 0)).start()
        } else {
            Thread(LoadStopsTask(this, data, 1)).start()
        }

        map.addExpandView(1, TouchListener(1, this))

        // This local activity shadows the property and comes from the holder. Theme 0 gets the
        // black line drawable. mutate on a fresh copy from constantState keeps tinting from
        // touching other users of that drawable.
        val activity = viewHolder.activity as MainActivity
        val img = if (Main.currentTheme == 0) {
            (activity.getDrawable(R.drawable.horizontal_imaginary_line_black)!!.constantState!!.newDrawable().mutate())
        } else {
            (activity.getDrawable(R.drawable.horizontal_imaginary_line)!!.constantState!!.newDrawable().mutate())
        }
        val taxiBinding = viewHolder.binding as BaseRequestHolder
        UiHelper.setBackgroundDrawable(activity, taxiBinding.method as LinearLayout, img)
        viewHolder.refreshViews()
        ((viewHolder.binding as BaseRequestHolder).body as LinearLayout)
            .setBackgroundColor(UiHelper.getColorResource(viewHolder.activity as MainActivity, 3))

        map.addIncidentsOverlay(activity, scope, map, weatherView.incidentsView)

        map.mapPositionTracker = MapEventDispatcher(0, this)

        // Example: Main.screenHeight 2400 at density 3.0 gives 800. customHalfHeight is then 400,
        // the middle argument is 400 - 80 = 320, and the last is 800 - 150 = 650. startOffset is
        // passed as 50.
        val screenHeight = Main.screenHeight / density2
        val startOffset = 50
        val dateTextHeight = 80
        val closeTextHeight = 150
        val customHalfHeight = (screenHeight / 2).toInt()
        // Calls the base class's setupClickListeners directly, not this class's override.
        super.setupClickListeners()
        // The expand layout's own header and menu rows are hidden, because the HeaderController
        // view fills the HEADER slot instead.
        mainLayout.expandViewLinearHeaderView.visibility = View.GONE
        mainLayout.expandViewLinearMenuView.visibility = View.GONE
        setHeightParams(startOffset, customHalfHeight - dateTextHeight, (Main.screenHeight / density2 - closeTextHeight).toInt())
        headerView.getHeaderView().let { attachViewToSlot(it, "HEADER") }
        map.mainLayout.let { attachViewToSlot(it, "MAIN") }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        (taxiBinding.body as LinearLayout).let {
            it.setLayoutParams(params)
            it.let { view -> attachViewToSlot(view, "EXPAND") }
        }
        // The expand state is set only after all three slots are filled.
        setExpandState(1)
    }

    /**
     * Resizes the expand container with (-1, -1) on each call before returning it.
     */
    fun getExpandView(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.expandViewLinearView as LinearLayout)
        return mainLayout.expandViewLinearView as LinearLayout
    }

    /**
     * Rebuilds the visible list from taxiList. In grouped mode each name in stopNames gets a
     * header row and a full-height RecyclerView inside the scroll view. Otherwise one adapter
     * covers all of taxiList. When remarkList is not null, it is indexed with the same i as
     * stopNames, so it needs at least as many entries.
     */
    fun renderTaxiList(stopNames: ArrayList<String>?, remarkList: ArrayList<String>?) {
        val taxiList = this.taxiList
        val viewHolder = this.viewHolder
        val groupByStand = Main.groupTaxiByStand

        val binding = viewHolder.binding as BaseRequestHolder
        val activity = viewHolder.activity as MainActivity

        val layout = binding.heads as ScrollView
        val rootNewDataTemp = binding.contentType as LinearLayout
        val layout2 = binding.queries as LinearLayout
        val recyclerView = binding.path as RecyclerView
        val rootHeader = binding.method as LinearLayout

        // Grouped mode shows the scroll view and hides the other views. removeAllViews keeps a
        // repeat call from stacking a second copy of every stand.
        if (groupByStand) {
            layout.visibility = View.VISIBLE
            rootNewDataTemp.visibility = View.GONE
            rootHeader.visibility = View.GONE
            recyclerView.visibility = View.GONE
            layout2.removeAllViews()

            // A null stopNames leaves the grouped container empty.
            if (stopNames != null) {
                for (i in stopNames.indices) {
                    val resources = activity.getResources()
                    val displayMetrics = resources.getDisplayMetrics()
                    val density = displayMetrics.density

                    val row = LinearLayout(activity)
                    row.setLayoutParams(
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                    row.setOrientation(LinearLayout.HORIZONTAL)
                    row.setGravity(Gravity.START)
                    // 8 dp and 16 dp in pixels; at density 2.0 these are 16 px and 32 px.
                    val smallPx = (8 * density).toInt()
                    val largePx = (16 * density).toInt()
                    row.setPadding(largePx, smallPx, largePx, smallPx)

                    // A narrow bar, 8 dp wide and as tall as the row, filled with Background_Green
                    // and placed before the name with an 8 dp end margin.
                    val imgBar = LinearLayout(activity)
                    val imgBarParams = LinearLayout.LayoutParams(smallPx, LinearLayout.LayoutParams.MATCH_PARENT)
                    imgBarParams.marginEnd = smallPx
                    imgBar.setLayoutParams(imgBarParams)
                    imgBar.setOrientation(LinearLayout.VERTICAL)
                    UiHelper.setViewBackground(imgBar, 1, activity, "Background_Green")
                    row.addView(imgBar)

                    // Stand name, with its remark when there is one
                    val tvName = TextView(activity)
                    tvName.text = stopNames[i]
                    // A non-empty remark goes through applyStyledText, with the name in SM size
                    // and the remark in XS. An empty remark, or a null list, falls back to a bold
                    // SM name.
                    if (remarkList != null) {
                        if (remarkList[i].length > 0) {
                            val text1 = stopNames[i] + " "
                            val fontSize1 = R.dimen.FONT_SIZE_SM_ORI
                            val text2 = remarkList[i]
                            val fontSize2 = R.dimen.FONT_SIZE_XS_ORI
                            UiHelper.applyStyledText(activity, tvName, text1, fontSize1, text2, fontSize2)
                        } else {
                            UiHelper.applyTextStyle(
                                tvName,
                                R.dimen.FONT_SIZE_SM_ORI,
                                Typeface.BOLD,
                                activity,
                                "COLOR_TD_SURFACE_TEXT_PRI",
                                "body",
                                2
                            )
                        }
                    } else {
                        UiHelper.applyTextStyle(
                            tvName,
                            R.dimen.FONT_SIZE_SM_ORI,
                            Typeface.BOLD,
                            activity,
                            "COLOR_TD_SURFACE_TEXT_PRI",
                            "body",
                            2
                        )
                    }

                    row.addView(tvName)

                    layout2.addView(row)

                    // Step 1: Setup RecyclerView
                    val rvContainer = RecyclerView(activity, null)
                    // Nested scrolling is off, so the outer ScrollView does all the scrolling.
                    rvContainer.isNestedScrollingEnabled = false

                    val rvLp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    rvLp.setMargins(0, 0, 0, (10 * density).toInt())
                    rvContainer.setLayoutParams(rvLp)

                    // Step 2: Prepare data (filtered by stop name)
                    val stopList = ArrayList<TaxiStop>()
                    // Stops match on an exact stopName. A name listed twice in stopNames shows its
                    // stops twice. Stops whose name appears in no entry are not shown in grouped
                    // mode.
                    for (j in taxiList.indices) {
                        if (taxiList[j].stopName == stopNames[i]) {
                            stopList.add(taxiList[j])
                        }
                    }

                    // Step 3: Create and attach adapter
                    val adapter = TaxiStopAdapter(activity, stopList, MapMoveHandler(viewHolder, 0))
                    rvContainer.setAdapter(adapter)
                    rvContainer.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))

                    // Measure every item so the list takes its full height inside the scroll view
                    @Suppress("UNCHECKED_CAST")
                    val adapter2 = rvContainer.getAdapter() as RecyclerView.Adapter<RecyclerView.ViewHolder>?
                    if (adapter2 != null) {
                        // Each row is created, bound and measured at an exact width with
                        // unspecified height. The sum, plus the list's top and bottom padding,
                        // becomes a fixed height, so every row shows without the inner list
                        // scrolling.
                        var totalHeight = 0
                        for (j in 0 until adapter2.itemCount) {
                            val dynamicViewHolder = adapter2.createViewHolder(rvContainer, adapter2.getItemViewType(j))
                            adapter2.bindViewHolder(dynamicViewHolder, j)

                            // The new list is not laid out yet, so its width comes from the container it fills.
                            val containerWidth = if (layout2.width > 0) layout2.width else displayMetrics.widthPixels
                            // Example: a 1080 px container with 16 px padding on each side gives
                            // 1048 px.
                            val listWidth = containerWidth - layout2.paddingLeft - layout2.paddingRight
                            val widthSpec = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY)
                            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

                            dynamicViewHolder.itemView.measure(widthSpec, heightSpec)
                            totalHeight += dynamicViewHolder.itemView.measuredHeight
                        }

                        val params = rvContainer.getLayoutParams()
                        params.height = totalHeight + rvContainer.getPaddingTop() + rvContainer.getPaddingBottom()
                        rvContainer.setLayoutParams(params)
                    }

                    // Step 4: Add to the container layout
                    layout2.addView(rvContainer)
                    // The adapter is notified after the list has been added to the container.
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            // Ungrouped mode stores the adapter on the holder and reads it back from there to
            // notify it. Orientation 1 is RecyclerView.VERTICAL.
            val adapter2 = TaxiStopAdapter(activity, taxiList, MapMoveHandler(viewHolder, 1))
            viewHolder.adapter = adapter2

            recyclerView.setAdapter(adapter2)
            val manager = LinearLayoutManager(activity, 1, false)
            recyclerView.setLayoutManager(manager)
            val adapter3 = viewHolder.adapter as TaxiStopAdapter
            adapter3.notifyDataSetChanged()
        }

    }

}
