/*
 * Builds the taxi-stand screen: a map with one overlay per taxi type, a region tab bar with a
 * district bar for each region, and a list under a collapsible header. open wires up these views,
 * reads regions and districts from TAXI_STAND into id/name lists, draws the tab bars and selects
 * the "all" tab. Choosing a region in onMenuSelected rebuilds the working table TAXI_TT1 from the
 * regular and cross-harbour stands. A district choice, or the "all" tab, then calls filterTaxis,
 * which narrows TAXI_TT1 into TAXI_TT2, fits the map to the result's bounds and calls
 * applyTaxiTypeFilter to choose the overlays that updateMarkers draws. open must run before any
 * selection method, because those methods use the tab bars and map that open creates.
 */
package app.taxi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import app.listener.MapEventDispatcher

import app.binding.ItemBinding
import app.binding.ListHeaderBinding

import app.map2.MapOverlayController
import app.map2.MapTileUtils

import app.carpark3.MapEventLambda

import app.bottommenu.DispatchHolder

import app.ui4.ExpandViewController
import app.ui4.HeaderController
import app.ui4.HorizontalTabBar

import app.map.marker.Overlay

import app.general.GeneralItemAdapter

import webcast.ResponseHandler

import app.tasks3.TaskRunnable

import app.util2.UiHelper

import app.taxilist.PopupMenuHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job


/**
 * TaxiView - Taxi stand locations view controller
 * Extends ExpandViewController to create the taxi location view
 */
class TaxiView(main: MainActivity) : ExpandViewController(main) {

    /**
     * Each scope has its own Job. Cancelling one scope leaves work on the other running. ioScope
     * is passed to map.showWeatherView in open.
     */
    val ioScope = CoroutineScope(Job() + Dispatchers.IO)
    private val mainScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * The lateinit fields below are assigned only in open. resetView checks isInitialized on each
     * one, so it can run before open. The select and menu methods have no such check and need open
     * to have run first.
     */
    lateinit var map: MapOverlayController
    lateinit var newHeaderView: HeaderController
    lateinit var menuScroll: HorizontalTabBar
    lateinit var hkMenuScroll: HorizontalTabBar
    lateinit var klMenuScroll: HorizontalTabBar
    lateinit var ntMenuScroll: HorizontalTabBar
    lateinit var szMenuScroll: HorizontalTabBar

    /**
     * Bounding box of the stands in TAXI_TT2, written by filterTaxis. The values stay 0.0 until a
     * query returns a non-empty value, and a later empty result keeps the previous box.
     */
    var minLat = 0.0
    var maxLat = 0.0
    var minLon = 0.0
    var maxLon = 0.0
    /**
     * Holds the full-screen map state that isFullScreenMap exposes at the end of this class.
     */
    var loaded = false
    val menuContainer = HorizontalScrollView(main)
    val hkContainer = HorizontalScrollView(main)
    val klContainer = HorizontalScrollView(main)
    val ntContainer = HorizontalScrollView(main)
    val szContainer = HorizontalScrollView(main)
    /**
     * Element 0 is always the "all" entry with id "0", added in open. The entries after it are
     * regions ordered by rid2. onMenuSelected reads entries 1 to 4 by position.
     */
    val districtList = ArrayList<Pair<String, String>>() // Pair<id, name>
    /**
     * Districts of one region as Pair(did2, name). open fills these four lists by rid2 value: 1
     * goes to hk, 2 to kl, 3 to nt and 5 to sz.
     */
    val hkDistrictList = ArrayList<Pair<String, String>>()
    val klDistrictList = ArrayList<Pair<String, String>>()
    val ntDistrictList = ArrayList<Pair<String, String>>()
    val szDistrictList = ArrayList<Pair<String, String>>()
    /**
     * open hands this same list object to the adapter holder, and updateMarkers decides from its
     * size whether to clear the map.
     */
    val taxiList = ArrayList<app.stop.TaxiStop>()
    /**
     * Screen density that turns dp sizes into pixels. For example, at density 3.0 the 25 dp marker
     * size becomes 75 px.
     */
    val density6 = main.resources.displayMetrics.density

    init {
        // Property initialisers and init blocks run in the order they are written. This table is
        // therefore built before the weather view below is inflated.
        UiHelper.buildRegionTable()
    }

    var fromView = ""


    val markers = ArrayList<Overlay>()

    val weatherView = ItemBinding.inflateIncidents(inflater)

    init {
        // Sets theme colours for the current theme and mode before the map button views and the
        // marker bitmaps are created.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        TextView(main)
    }

    val mapButtonLayout = RelativeLayout(activity)
    val mapButtonIcon = ImageView(activity)

    val adapterHolder: PopupMenuHolder

    val urbanTaxiMarker: Overlay
    val ntTaxiMarker: Overlay
    val ntUrbanTaxiMarker: Overlay
    val lantauTaxiMarker: Overlay
    val xhTaxiMarker: Overlay
    val fleetTaxiMarker: Overlay



    init {
        // selectedIndex -1 means no row starts selected. The header binding is inflated here once,
        // and open reuses it on every opening.
        adapterHolder = PopupMenuHolder().apply {
            this.activity = main
            this.mainLayout = ListHeaderBinding.inflate(LayoutInflater.from(main))
            this.selectedIndex = -1
        }


        val drawableUrban = BitmapFactory.decodeResource(main.resources, R.drawable.transport_type_urban_3x)
        // One pixel size for all six marker icons, so the overlays draw at equal size. At density
        // 2.0 this is 50 px square.
        val size = (25 * density6).toInt()
        val scaledUrban = Bitmap.createScaledBitmap(drawableUrban, size, size, true)

        val drawableNt = BitmapFactory.decodeResource(main.resources, R.drawable.transport_type_nt_3x)
        val scaledNt = Bitmap.createScaledBitmap(drawableNt, size, size, true)

        val drawableUrbanNt = BitmapFactory.decodeResource(main.resources, R.drawable.transport_type_nt_urban_3x)
        val scaledUrbanNt = Bitmap.createScaledBitmap(drawableUrbanNt, size, size, true)

        val drawableLantau = BitmapFactory.decodeResource(main.resources, R.drawable.transport_type_lantau_3x)
        val scaledLantau = Bitmap.createScaledBitmap(drawableLantau, size, size, true)

        val drawableXH = BitmapFactory.decodeResource(main.resources, R.drawable.transport_type_10_3x)
        val scaledXH = Bitmap.createScaledBitmap(drawableXH, size, size, true)

        val drawableFleet = BitmapFactory.decodeResource(main.resources, R.drawable.pt_taxi_fleet)
        val scaledFleet = Bitmap.createScaledBitmap(drawableFleet, size, size, true)


        // Each overlay starts with an empty marker list. applyTaxiTypeFilter decides which of the
        // six are kept in markers.
        urbanTaxiMarker = Overlay("urban taxi", scaledUrban, ArrayList())
        ntTaxiMarker = Overlay("nt taxi", scaledNt, ArrayList())
        ntUrbanTaxiMarker = Overlay("nt urban taxi", scaledUrbanNt, ArrayList())
        lantauTaxiMarker = Overlay("lantaun taxi", scaledLantau, ArrayList())
        xhTaxiMarker = Overlay("xh taxi", scaledXH, ArrayList())
        fleetTaxiMarker = Overlay("fleet taxi", scaledFleet, ArrayList())

    }

    /**
     * -1 matches no list size, so the first non-empty list in updateMarkers always clears the map.
     */
    var lastMarkerCount = -1

    /**
     * Reads the six type switches into Main, with every switch defaulting to shown. It empties the
     * active overlays, adds back only the ones switched on, then runs task 13 on this view.
     */
    fun applyTaxiTypeFilter(){
        Main.showUrbanTaxi = UiHelper.getBoolean(activity, "TV-Taxi-Urban", true)
        Main.showNtTaxi = UiHelper.getBoolean(activity, "TV-Taxi-NT", true)
        Main.showNtUrbanTaxi = UiHelper.getBoolean(activity, "TV-Taxi-NT-Urban", true)
        Main.showLantauTaxi = UiHelper.getBoolean(activity, "TV-Taxi-Lantau", true)
        Main.showCrossHarbourTaxi = UiHelper.getBoolean(activity, "TV-Cross-Harbor-Taxi", true)
        // Fleet taxis are forced off when the fleet feature is disabled, whatever the stored
        // switch says.
        Main.showFleetTaxi = if(Main.fleetTaxiEnabled) UiHelper.getBoolean(activity, "TV-Fleet-Taxi", true) else false

        // Each overlay's own markers are cleared before it leaves the list, so overlays that are
        // re-added start empty.
        for (marker in markers) {
            marker.clearMarkers()
        }
        markers.clear()

        // The order of these checks sets the order in which updateMarkers adds the layers to the
        // map.
        if (Main.showUrbanTaxi) {
            markers.add(urbanTaxiMarker)
        }
        if (Main.showNtTaxi) {
            markers.add(ntTaxiMarker)
        }
        if (Main.showNtUrbanTaxi) {
            markers.add(ntUrbanTaxiMarker)
        }
        if (Main.showLantauTaxi) {
            markers.add(lantauTaxiMarker)
        }
        if (Main.showCrossHarbourTaxi) {
            markers.add(xhTaxiMarker)
        }
        // Checks fleetTaxiEnabled again on top of the showFleetTaxi value set above.
        if (Main.showFleetTaxi && Main.fleetTaxiEnabled) {
            markers.add(fleetTaxiMarker)
        }



        // run() executes the task on the calling thread
        val updateThread = Thread(TaskRunnable(13, this))
        updateThread.run()
    }

    /**
     * Open the TaxiView and initialize all views
     */
    fun open(fromView: String) {
        // Stores the caller's view name. Nothing else in this class reads it.
        this.fromView = fromView

        // Build menu filter bar
        menuScroll = HorizontalTabBar(activity, menuContainer)
        // The four region bars use the "BUTTON" layout, and the top region bar keeps the default
        // layout.
        hkMenuScroll = HorizontalTabBar(activity, hkContainer)
        hkMenuScroll.layoutType = "BUTTON"
        klMenuScroll = HorizontalTabBar(activity, klContainer)
        klMenuScroll.layoutType = "BUTTON"
        ntMenuScroll = HorizontalTabBar(activity, ntContainer)
        ntMenuScroll.layoutType = "BUTTON"
        szMenuScroll = HorizontalTabBar(activity, szContainer)
        szMenuScroll.layoutType = "BUTTON"

        // The hk and nt bars use HkNtMenuScrollListener, and the other three use
        // MenuScrollListener. Each listener gets this view and an index.
        menuScroll.tabSelectionListener = MenuScrollListener(this, 0)
        hkMenuScroll.tabSelectionListener = HkNtMenuScrollListener(this, 0)
        klMenuScroll.tabSelectionListener = MenuScrollListener(this, 1)
        ntMenuScroll.tabSelectionListener = HkNtMenuScrollListener(this, 1)
        szMenuScroll.tabSelectionListener = MenuScrollListener(this, 2)


        map = MapOverlayController(activity)
        // The map starts out marked as not loaded and is given the cached map state at level 10.
        map.setLoaded(isLoaded = false)
        map.updateView2(MainActivity.mapCacheB, MainActivity.mapCacheC, 10,false, "")

        // At density 3.0 these are a 120 px button, a 60 px bottom margin and a 72 px left margin,
        // placing it in the map's bottom-left corner.
        val mapMarginSize = (40 * density6).toInt()
        val mapMarginPadding = (20 * density6).toInt()
        val mapLeftMarginPadding = (24 * density6).toInt()
        val mapButtonParams = RelativeLayout.LayoutParams(mapMarginSize, mapMarginSize).apply {
           addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)  // Use align to align to parent bottom
           addRule(RelativeLayout.ALIGN_PARENT_LEFT)    // Align to parent left

            bottomMargin = mapMarginPadding
           leftMargin = mapLeftMarginPadding
       }


        // Map button layout
        mapButtonLayout.apply {
            layoutParams = mapButtonParams
            // The same layout object is reused on every opening, so its old children are removed
            // before the background and icon are added again.
            removeAllViews()
            // Add background (blur circle)
            val bg = ImageView(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    (45 * density6).toInt(),
                    (45 * density6).toInt()
                )
                setImageResource(R.drawable.blur_circle)
            }
            val buttonRelative = RelativeLayout.LayoutParams(mapMarginSize, mapMarginSize).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }


            mapButtonIcon.apply {
                layoutParams = buttonRelative
                setImageResource(R.drawable.full_screen_map_btn)
            }

            addView(bg)
            addView(mapButtonIcon)

            importantForAccessibility = ViewGroup.IMPORTANT_FOR_ACCESSIBILITY_YES
            contentDescription = activity.getString(R.string.general_layer) + activity.getString(R.string.talkback_button)
        }

        // Add map button to map
        map.addViewToMain(mapButtonLayout, mapButtonParams, TaxiViewClickListener(this, 0), 0)

        // Initialize header
        newHeaderView = HeaderController(activity)
        HeaderController.showBackButton(newHeaderView, true, 0)

        newHeaderView.setContentView(LinearLayout(activity))
        val backListener = TaxiViewClickListener(this, 1)
        val filterListener = TaxiViewClickListener(this, 2)
        val infoListener = TaxiViewClickListener(this, 3)

        newHeaderView.setLeftButton(
            backListener,
            R.drawable.bottom_home,
            true,
            true,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )

        // The filter button takes position 2. The fleet-info button at position 1 is added only
        // when fleet taxis are enabled.
        newHeaderView.setRightButton(
            position = 2,
            Listener = filterListener,
            iconRes = R.drawable.filter_svg,
            contentDesc = "",
            useResourceIcon = false,
            isZom = false
        )

        // Taxi fleet info button if applicable
        if (Main.fleetTaxiEnabled) {
            val taxiFleetInfo = activity.getString(R.string.taxi_fleet_info)
            newHeaderView.setRightButton(
                position = 1,
                Listener = infoListener,
                iconRes = R.drawable.taxi_fleet_info,
                contentDesc = taxiFleetInfo,
                useResourceIcon = true,
                isZom = false
            )
        }

        newHeaderView.setLeftPanelVisibility(hideEmptyView = false, showEmptyButton = false)

        // Calls the base-class listener setup directly, because this class's own override of
        // setupClickListeners throws.
        super.setupClickListeners()
        viewName = "taxiView"

        mainLayout.expandViewLinearContentView.apply {
            removeAllViews()
            // A later opening takes it from the slot the opening before put it in.
            (menuContainer.parent as? ViewGroup)?.removeView(menuContainer)
            addView(menuContainer)
        }

        // Set adapter and layout manager
        adapterHolder.taxiView = activity.getTaxiView()
        adapterHolder.map = adapterHolder.taxiView.map
        adapterHolder.taxiList = adapterHolder.taxiView.taxiList
        adapterHolder.adapter = GeneralItemAdapter(
            activity,
            adapterHolder.taxiList as ArrayList<Any>,
            ResponseHandler(19, adapterHolder)
        )
        adapterHolder.mainLayout.taxiContentViewList.adapter = adapterHolder.adapter
        adapterHolder.mainLayout.taxiContentViewList.layoutManager = LinearLayoutManager(activity)

        // Listener setup and viewName are set again after the adapter refresh.
        adapterHolder.refresh()
        super.setupClickListeners()
        viewName = "taxiView"


        // Set header and menu heights
        setHeightParams(0, 300, -99)
        // Slots used here are HEADER for the header, ADDITION1 for the region tabs, MAIN for the
        // map and EXPAND for the stand list. onMenuSelected fills ADDITION2 with a region's
        // district bar.
        attachViewToSlot(newHeaderView.getHeaderView(), "HEADER")
        attachViewToSlot(menuContainer, "ADDITION1")
        attachViewToSlot(map.getMainLayout(), "MAIN")
        val listParam = LinearLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        val taxiContentView = adapterHolder.mainLayout.taxiContentView
        taxiContentView.layoutParams = listParam
        attachViewToSlot(taxiContentView, "EXPAND")

        setSlotVisible("MENU", false)

        // Set initial expand state
        setExpandState(1)

        // All six overlays get the same (0.5, 0.5) anchor. Each opening sets it again.
        urbanTaxiMarker.setAnchor(Pair(0.5f, 0.5f))
        ntTaxiMarker.setAnchor(Pair(0.5f, 0.5f))
        ntUrbanTaxiMarker.setAnchor(Pair(0.5f, 0.5f))
        lantauTaxiMarker.setAnchor(Pair(0.5f, 0.5f))
        xhTaxiMarker.setAnchor(Pair(0.5f, 0.5f))
        fleetTaxiMarker.setAnchor(Pair(0.5f, 0.5f))


        map.setLocationSource(MapEventLambda(1, DispatchHolder(2, this)))

        map.setMapPositionTracker(MapEventDispatcher(5, this))


        // Load taxi data
        if (UiHelper.tableExists("TAXI_STAND", Main.transportDatabase!!)) {

            // Clear lists for fresh build

            districtList.clear()
            hkDistrictList.clear()
            klDistrictList.clear()
            ntDistrictList.clear()
            szDistrictList.clear()
            // Query for regions
            val districtString = "SELECT REGION_" + Main.languageCode + " as NAME , rid2 FROM TAXI_STAND GROUP BY rid2 ORDER BY rid2;"

            val districtRs = UiHelper.executeQuery(districtString, null, Main.transportDatabase!!)

            districtList.add(Pair("0", activity.getString(R.string.district_all)))

            // The `!!` calls throw on a row with a null rid2 or name.
            for (k in districtRs.indices) {
                val location = UiHelper.getResultField(k, "rid2", districtRs)
                val name = UiHelper.getResultField(k, "NAME", districtRs)
                districtList.add(Pair(location!!, name!!))
            }

            // Query for all districts (HK, KL, NT, SZ)
            val districtString2 = "SELECT DISTRICT_" + Main.languageCode + " as NAME, rid2 , did2 FROM TAXI_STAND did2 GROUP BY did2 ORDER BY did2;"

            val districtRs2 = UiHelper.executeQuery(districtString2, null, Main.transportDatabase!!)

            for (k in districtRs2.indices) {
                val location = UiHelper.getResultField(k, "rid2", districtRs2)!!
                val locationId = UiHelper.getResultField(k, "did2", districtRs2)
                val name = UiHelper.getResultField(k, "NAME", districtRs2)!!

                // Rows whose rid2 is not 1, 2, 3 or 5 are placed in no district list.
                when (location) {
                    "1" -> hkDistrictList.add(Pair(locationId!!, name))
                    "2" -> klDistrictList.add(Pair(locationId!!, name))
                    "3" -> ntDistrictList.add(Pair(locationId!!, name))
                    "5" -> szDistrictList.add(Pair(locationId!!, name))
                }
            }
        }

        // Setup menu scroll bars
        menuScroll.renderTabs(districtList.map { it.second }.toTypedArray())
        hkMenuScroll.renderTabs(hkDistrictList.map { it.second }.toTypedArray())
        klMenuScroll.renderTabs(klDistrictList.map { it.second }.toTypedArray())
        ntMenuScroll.renderTabs(ntDistrictList.map { it.second }.toTypedArray())
        szMenuScroll.renderTabs(szDistrictList.map { it.second }.toTypedArray())


        // Must run after the lists and tab bars are filled. It builds TAXI_TT1 for all regions and
        // filters it with no district.
        onMenuSelected(0)
        map.showWeatherView(activity, ioScope, map, weatherView.rootLayout)


        setHeaderTitle()
        applyColorScheme()
        newHeaderView.refreshLayout()
        updateArrowIcons()
        map.updateClickable("taxiView")
    }

    /**
     * Update markers on the map
     */
    fun updateMarkers() {
        if (taxiList.size == 0) {
            map.clearMarkers()
            map.clearOverlayMarkers()
        } else {
            if (taxiList.size != lastMarkerCount) {
                lastMarkerCount = taxiList.size
                map.clearMarkers()
                map.clearOverlayMarkers()
            }
            for (i in markers.indices) {
                map.addMarkerList(markers.get(i))
                map.setLayerVisible(markers.get(i).type, true)
                UiHelper.logDebug("type: " + markers.get(i).type)
            }

        }
        // Logs the bounds last stored by filterTaxis. This method does not read them.
        UiHelper.logDebug("TAXI MAP LAT LON FITOVERLAYS = " + minLat + "||" + maxLat + "||" + minLon + "||" + maxLon)


    }

    companion object


    /**
     * query is a WHERE clause or an empty string, joined directly onto the SQL. TAXI_TT2 is
     * rebuilt from TAXI_TT1 each time. If TAXI_TT1 is missing, nothing changes and no markers are
     * refreshed.
     */
    fun filterTaxis(query: String) {


        if (UiHelper.tableExists("TAXI_TT1", Main.transportDatabase!!)) {
            val location = query

            UiHelper.executeQuery("DROP TABLE IF EXISTS TAXI_TT2",null, Main.transportDatabase!!)

            val filterString = "CREATE TABLE IF NOT EXISTS TAXI_TT2 AS SELECT * FROM TAXI_TT1 " + location

            UiHelper.executeQuery(filterString,null, Main.transportDatabase!!)

            // Only logs each stand's coordinates. The values are not kept.
            val lat2Rs = UiHelper.executeQuery("SELECT LAT, LON FROM TAXI_TT2",null, Main.transportDatabase!!)
            if (lat2Rs.size > 0) {

                for (i in lat2Rs.indices) {
                    val lat = UiHelper.getResultField(i, "LAT", lat2Rs)
                    val lon = UiHelper.getResultField(i, "LON", lat2Rs)
                    UiHelper.logDebug("[taxi] lat, lon: $lat, $lon")

                }
            }

            // A single aggregate row. It has NULL bounds when TAXI_TT2 is empty.
            val result = UiHelper.executeQuery(
                "SELECT " +
                        "MIN(LAT) AS MIN_LAT, " +
                        "MAX(LAT) AS MAX_LAT, " +
                        "MIN(LON) AS MIN_LON, " +
                        "MAX(LON) AS MAX_LON " +
                        "FROM TAXI_TT2",
                null,
                Main.transportDatabase!!
            )


            UiHelper.logDebug("[taxi] boundaryRs:$result")

            if (result.size > 0) {
                for (i in result.indices) {
                    val minLat = UiHelper.getResultField(i, "MIN_LAT", result)
                    val maxLat = UiHelper.getResultField(i, "MAX_LAT", result)
                    val minLon = UiHelper.getResultField(i, "MIN_LON", result)
                    val maxLon = UiHelper.getResultField(i, "MAX_LON", result)

                    // A field is parsed only when it is not empty. The `!!` throws if the helper
                    // returns null.
                    if (minLat != "") this.minLat = minLat!!.toDouble()
                    if (maxLat != "") this.maxLat = maxLat!!.toDouble()
                    if (minLon != "") this.minLon = minLon!!.toDouble()
                    if (maxLon != "") this.maxLon = maxLon!!.toDouble()

                }

            }

            // Both corners get the same map-tile offsets. For example, minLat 22.2 and maxLat 22.4
            // become 22.2 + latOffset and 22.4 + latOffset.
            map.fitBounds(this.minLat + MapTileUtils.latOffset, this.minLon + MapTileUtils.lngOffset, this.maxLat + MapTileUtils.latOffset, this.maxLon + MapTileUtils.lngOffset)
            // Runs last, so the overlays are rebuilt after TAXI_TT2 and the bounds are up to date.
            applyTaxiTypeFilter()
        }

        }

    /**
     * Reset the view and return the expand layout sized to fill its parent
     */
    fun getExpandView(): LinearLayout {
        resetView()
        mainLayout.expandViewLinearView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        return mainLayout.expandViewLinearView
    }


    /**
     * Highlights district tab index and filters TAXI_TT1 by that district's did2. The index must
     * be within hkDistrictList, or it throws. The next three methods do the same for their own bar
     * and list.
     */
    fun selectHkDistrict(index: Int) {
        hkMenuScroll.selectedIndex = index
        HorizontalTabBar.refreshTabs(hkMenuScroll)
        val rs = hkDistrictList[index]
        val query = "WHERE did2 = '${rs.first}'"
        filterTaxis(query)
    }

    fun selectKlDistrict(index: Int) {
        klMenuScroll.selectedIndex = index
        HorizontalTabBar.refreshTabs(klMenuScroll)
        val rs = klDistrictList[index]
        val query = "WHERE did2 = '${rs.first}'"
        filterTaxis(query)

    }

    fun selectNtDistrict(index: Int) {
        ntMenuScroll.selectedIndex = index
        HorizontalTabBar.refreshTabs(ntMenuScroll)
        val rs = ntDistrictList[index]
        val query = "WHERE did2 = '${rs.first}'"
        filterTaxis(query)

    }

    fun selectSzDistrict(index: Int) {
        szMenuScroll.selectedIndex = index
        HorizontalTabBar.refreshTabs(szMenuScroll)
        val rs = szDistrictList[index]
        val query = "WHERE did2 = '${rs.first}'"
        filterTaxis(query)
    }

    /**
     * Index 0 shows all regions with the district row hidden. Indices 1 to 4 put one region's
     * district bar in ADDITION2 and filter by districtList[index]. Any other index adds no filter
     * and selects nothing afterwards. Indices 1 to 4 need that many regions in districtList.
     */
    fun onMenuSelected(index: Int) {

            val layout = mainLayout

            val districtQuery = when (index) {
                0 -> {
                    setSlotVisible("ADDITION2",false)
                    layout.expandViewLinearAddition1LineView.visibility = View.VISIBLE
                    layout.expandViewLinearAddition2LineView.visibility = View.GONE
                    ""
                }

                1 -> {
                    // The four region bars share the single ADDITION2 slot, so each region choice
                    // swaps in its own container.
                    attachViewToSlot(hkContainer, "ADDITION2")
                    val rs = districtList[1]
                    val query = "WHERE rid2='${rs.first}'"
                    layout.expandViewLinearAddition1LineView.visibility = View.GONE
                    layout.expandViewLinearAddition2LineView.visibility = View.VISIBLE
                    query
                }

                2 -> {
                    attachViewToSlot(klContainer, "ADDITION2")
                    val rs = districtList[2]
                    val query = "WHERE rid2='${rs.first}'"
                    layout.expandViewLinearAddition1LineView.visibility = View.GONE
                    layout.expandViewLinearAddition2LineView.visibility = View.VISIBLE
                    query
                }

                3 -> {
                    attachViewToSlot(ntContainer, "ADDITION2")
                    val rs = districtList[3]
                    val query = "WHERE rid2='${rs.first}'"
                    layout.expandViewLinearAddition1LineView.visibility = View.GONE
                    layout.expandViewLinearAddition2LineView.visibility = View.VISIBLE
                    query
                }

                4 -> {
                    attachViewToSlot(szContainer, "ADDITION2")
                    val rs = districtList[4]
                    val query = "WHERE rid2='${rs.first}'"
                    layout.expandViewLinearAddition1LineView.visibility = View.GONE
                    layout.expandViewLinearAddition2LineView.visibility = View.VISIBLE
                    query
                }

                else -> ""
            }

         if (UiHelper.tableExists("TAXI_STAND", Main.transportDatabase!!)) {
             val location = districtQuery

            UiHelper.executeQuery("DROP TABLE IF EXISTS TAXI_TT1",null, Main.transportDatabase!!)

            // Renames the columns to the names that later queries and the list read, such as LNG
            // to LON. STOP_ID and DISTANCE are filled with empty strings.
            var filterString = "CREATE TABLE TAXI_TT1 AS SELECT sysid SYSID, recid RECID, LAT, LNG LON, '' STOP_ID, RID, DID, STREET_ENA STREET_EN, STREET_CNA STREET_TC, STREET_S STREET_SC, TAXI_TYPE, TAXI_TYPE_TEXT_EN, TAXI_TYPE_TEXT_TC, TAXI_TYPE_TEXT_SC, rid2, did2 , '' DISTANCE FROM TAXI_STAND " + location

            UiHelper.executeQuery(filterString,null, Main.transportDatabase!!)
            // Adds cross-harbour stands with the fixed type TAXI_XH and fixed labels, using the
            // same region clause on TAXI_STAND_XH. Their rid2 and did2 stay NULL in TAXI_TT1, so a
            // district filter in filterTaxis matches none of them.
            filterString = "INSERT INTO TAXI_TT1 (SYSID, STOP_ID, LAT, LON, RID, DID, STREET_EN, STREET_TC, STREET_SC, TAXI_TYPE, TAXI_TYPE_TEXT_EN, TAXI_TYPE_TEXT_TC, TAXI_TYPE_TEXT_SC) SELECT SYSID, STOP_ID, LAT, LON, RID, DID, NAME_EN, NAME_TC, NAME_SC, 'TAXI_XH', 'Cross Harbour Taxi Stand', '過海的士站', '过海的士站' FROM TAXI_STAND_XH " + location
            UiHelper.executeQuery(filterString,null, Main.transportDatabase!!)

        }



        // Example: index 2 builds TAXI_TT1 from rows where rid2 equals districtList[2].first. It
        // then filters that table by klDistrictList[0], the first district of the region.
        when (index) {
            0 -> filterTaxis("")
            1 -> selectHkDistrict(0)
            2 -> selectKlDistrict(0)
            3 -> selectNtDistrict(0)
            4 -> selectSzDistrict(0)
        }


    }

    fun setHeaderTitle() {
        // Get transport title
        val headerLabel = activity.getString(R.string.transport_info_taxi_location)

        newHeaderView.setHeaderLabel(headerLabel)

    }

    /**
     * Redraws the title, colours, tabs and list. Any part that open has not created yet is
     * skipped.
     */
    fun resetView() {
        if (this::newHeaderView.isInitialized) {
            setHeaderTitle()
        }
        applyColorScheme()
        if (this::newHeaderView.isInitialized) {
            newHeaderView.refreshLayout()
        }
        updateArrowIcons()
        adapterHolder.refresh()
        activity.apply {
            adapterHolder.adapter?.notifyDataSetChanged()
            if (this@TaxiView::menuScroll.isInitialized) {
                HorizontalTabBar.refreshTabs(menuScroll)
            }
            if (this@TaxiView::hkMenuScroll.isInitialized) {
                HorizontalTabBar.refreshTabs(hkMenuScroll)
            }
            if (this@TaxiView::klMenuScroll.isInitialized) {
                HorizontalTabBar.refreshTabs(klMenuScroll)
            }
            if (this@TaxiView::ntMenuScroll.isInitialized) {
                HorizontalTabBar.refreshTabs(ntMenuScroll)
            }
            if (this@TaxiView::szMenuScroll.isInitialized) {
                HorizontalTabBar.refreshTabs(szMenuScroll)
            }
            // If the side view is shown, it is refreshed as well.
            if (isSideViewShown()){
                getSideView().refresh()
            }


        }

    }

    /**
     * Throws NullPointerException on every call. open reaches the base-class setup through super
     * instead.
     */
    override fun setupClickListeners() {
        throw NullPointerException()
    }

    // The full-screen map button under the names ExpandViewController uses: loaded is its flag.
    var isFullScreenMap: Boolean
        get() = loaded
        set(value) { loaded = value }
    /**
     * The icon inside the full-screen map button that open builds.
     */
    val zoomImg: ImageView get() = mapButtonIcon
}
