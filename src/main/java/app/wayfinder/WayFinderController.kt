/*
 * Builds and runs the way-finder screen, which lists points of interest grouped by sub-category,
 * shows them on a map and starts walking routes to them. open must run first: it inflates the
 * layout, sets every lateinit view and header field, requests the category list and creates the
 * shared marker bitmap and overlay once. loadPois turns a JSON array of sub-category batches into
 * subCatNames, poisByCategory and, optionally, map markers. addCategoryButtons and
 * showDefaultCategory then build tabs from those names. poiItems is the one list the item adapter
 * shows, and onPoiSelected reads it while pageState records which page is showing.
 */
package app.wayfinder

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.carpark3.ClickListener
import app.bottommenu.DispatchHolder
import app.ui.SpecialEffectsUtils
import app.graphics.BitmapUtils
import app.graphics.DrawableLoader
import app.map.marker.Marker
import app.map.marker.Overlay
import app.net.ApiCaller
import app.recycler.RecyclerViewUtils
import app.routesearch.RouteSearchView
import app.ui2.MultiItemAdapter
import app.ui2.TaggedClickListener
import app.ui2.TransportListAdapter
import app.ui4.HeaderController
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject

class WayFinderController(private val context: MainActivity) {
    val activity: MainActivity get() = context

    lateinit var wayFinderLayout: WayFinderViewBinding

    lateinit var newHeaderView: HeaderController

    lateinit var wayFinderCategoryAdapter: TransportListAdapter
    lateinit var wayFinderItemAdapter: MultiItemAdapter

    lateinit var leftListener: ClickListener

    lateinit var map: LocationOverlay

    lateinit var wayFinderMarker: Overlay

    private var wayFinderImg: Bitmap? = null

    private lateinit var horizontalScrollView: HorizontalScrollView
    lateinit var horizontalScroll: HorizontalTabBar

    /**
     * Display density used to turn dp sizes into pixels; for example, at density 3 the 5dp margins
     * below become 15px.
     */
    private val density =
        SpecialEffectsUtils.getDisplayMetricsFor(Main.screenWidth, Main.screenHeight, context)
            .density
    /**
     * Backing list for the category adapter created in open, and emptied each time open runs.
     */
    val categoryItems = ArrayList<Any>()
    /**
     * Shared list behind wayFinderItemAdapter. Several methods clear and refill it in place rather
     * than replacing it, so the adapter keeps pointing at the same list.
     */
    val poiItems = ArrayList<ItemData>()

    /**
     * Maps each sub-category name to its own POI list; a name that repeats in a later batch
     * replaces the earlier list.
     */
    val poisByCategory = HashMap<String, ArrayList<ItemData>>()

    /**
     * Tab views built by addCategoryButtons, in the same order as subCatNames.
     */
    val categoryButtons = ArrayList<LinearLayout>()
    /**
     * Sub-category names in the order loadPois received them. This code appends to it but never
     * clears it.
     */
    val subCatNames = ArrayList<String>()

    private val tag = "WayFinderView"

    /**
     * Holds "wayFinderListPage" or "wayFinderPageDeepLink" as set by the methods below, and starts
     * empty.
     */
    var pageState = ""

    /**
     * Builds one rounded button per sub-category inside a new horizontal scroll view. subCatNames
     * must not be empty, because the first button is indexed directly.
     */
    fun addCategoryButtons() {
        horizontalScrollView = HorizontalScrollView(context)
        horizontalScroll = HorizontalTabBar(context, horizontalScrollView)
        val parentLinearLayout = LinearLayout(context)
        val parentParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL)
        parentParams.setMargins(0, 0, 0, (5 * density).toInt())
        parentLinearLayout.layoutParams = parentParams
        categoryButtons.clear()
        for (category in subCatNames) {
            val layout = LinearLayout(context)
            val lpLayout = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding is scaled by density but the margins two lines down are raw pixels; at
            // density 2 this gives 30px by 10px padding around 12px margins.
            layout.setPadding((15 * density).toInt(), (5 * density).toInt(), (15 * density).toInt(), (5 * density).toInt())
            layout.setBackgroundResource(R.drawable.bg_rect_rounded)
            UiHelper.applyBackgroundStyleOrDefault(layout, (18), (18), (2 * Main.defaultFontScale).toInt(), context)
            lpLayout.setMargins(12, 12, 12, 12)
            layout.layoutParams = lpLayout
            val text = TextView(context)
            text.text = category
            text.gravity = Gravity.CENTER_VERTICAL
            text.textSize = (20).toFloat()
            text.setTextColor(Color.parseColor("#470e69"))
            // Each button's listener carries its own category name, so a tap reports which
            // sub-category was chosen.
            layout.setOnClickListener(TaggedClickListener(this, layout, category, 8))
            layout.addView(text)
            categoryButtons.add(layout)
            parentLinearLayout.addView(layout)

        }
        // Fires the first button's listener straight away, before the row is attached to the
        // scroll view, so the first sub-category starts out selected.
        categoryButtons[0].performClick()
        horizontalScroll.selectedIndex = 0
        horizontalScrollView.addView(parentLinearLayout)
        (wayFinderLayout.c as LinearLayout).addView(horizontalScrollView)
    }

    /**
     * Parses each batch's "features" into ItemData. Any missing key makes org.json throw, which
     * stops the parse partway through.
     */
    fun loadPois(poisJson : JSONArray, addPoisOnMap : Boolean) {
        for (i in 0 until poisJson.length()) {
            val batchArray = ArrayList<ItemData>()
            val batchFeaturesJson = poisJson.getJSONObject(i).getJSONArray("features")
            val batchCategory = poisJson.getJSONObject(i).getString("subcatName")
            subCatNames.add(batchCategory)
            // poiItems is cleared for every batch, so after the loop it holds only the last
            // batch's POIs, while poisByCategory holds every batch.
            poiItems.clear()
            for (j in 0 until batchFeaturesJson.length()) {
                val featureJson = batchFeaturesJson.getJSONObject(j)
                val address = featureJson.getString("address")
                val latitude = featureJson.getDouble("lat")
                val longitude = featureJson.getDouble("lng")
                val name = featureJson.getString("name")
                val poiType = featureJson.getString("poiType")
                val png = featureJson.getString("png")
                val svg = featureJson.getString("svg")
                val walkDist = featureJson.getString("walkDist")
                val walkTime = featureJson.getString("walkTime")
                poiItems.add(ItemData(name, address, latitude, longitude, poiType, png, svg, walkDist, walkTime, addPoisOnMap))
                // A second, separate ItemData is built so the per-category list does not share
                // objects with poiItems.
                batchArray.add(ItemData(name, address, latitude, longitude, poiType, png, svg, walkDist, walkTime, addPoisOnMap))
                // Markers are added to the overlay before it is attached to the map, which happens
                // once after all batches are read.
                if (addPoisOnMap) wayFinderMarker.addMarker(Marker("wayFinder", latitude, longitude, name, false))
            }
            app.text.SharedHelpers.logInt(wayFinderMarker.markers.size, "wayFinderMarker = ")
            poisByCategory[batchCategory] = batchArray
        }
        if (addPoisOnMap) {
            // Centres each marker icon on its coordinate.
            wayFinderMarker.setAnchor(Pair(0.5f, 0.5f))
            wayFinderMarker.alpha = 0
            map.mapView.addMarker(wayFinderMarker)
            map.mapView.setMarkerVisible(wayFinderMarker.type, true)
        }
    }

    /**
     * POIs that carry a marker are highlighted and animated on the map. POIs without one, such as
     * the copies made by showDefaultCategory, start a walking route search to that point instead.
     */
    fun onPoiSelected(poi: ItemData) {
        if (poi.withMarker) {
            val longitude = poi.longitude
            val latitude = poi.latitude
            val selectedPoiName = poi.name
            poiItems.forEach {
                // Matches by name, so two POIs with the same name are both marked selected.
                it.selected = (it.name == selectedPoiName)
                wayFinderItemAdapter.notifyDataSetChanged()
                // These map steps sit inside the forEach, so they run once for each entry in
                // poiItems.
                map.moveMapTo(latitude, longitude, map.zoomLevel)
                map.clearWayFinders()
                val animatedView = ImageView(map.context)
                animatedView.setImageDrawable(map.context.getDrawable(R.drawable.circular_svg))
                val scaledSize = 100*(Main.defaultFontScale)
                val itemSize = scaledSize.toInt()
                val layoutParams = RelativeLayout.LayoutParams(itemSize, itemSize)
                // Centres the overlay in mainLayout. For example, a width of 1080 and a font scale
                // of 1.0 give scaledSize 100 and leftMargin 540 − 50 = 490.
                layoutParams.leftMargin = (map.mainLayout.width/2 - scaledSize/2).toInt()
                layoutParams.topMargin = (map.mainLayout.height/2 - scaledSize/2).toInt()
                layoutParams.addRule(RelativeLayout.ABOVE, map.mapView.id)
                // Add the view to the parent container
                map.wayFinderViews.add(animatedView)
                map.mainLayout.addView(animatedView, layoutParams)
                // Load the animation
                val animation = AnimationUtils.loadAnimation(map.context, R.anim.wayfinder_ani)
                // Keeps the view in the animation's final state after it ends, instead of snapping
                // back.
                animation.fillAfter = true
                animatedView.startAnimation(animation)
            }
        } else {
            // Passes the POI's coordinates and name to the activity for the route search that
            // follows.
            context.nonNearbyOnStreetEnable = poi.latitude
            context.nonNearbyOnStreetSpaceEnable = poi.longitude
            context.setDestinationName(poi.name)
            // The route search view is only created and its origin set when it isn't already on
            // screen. The lines after it then run in either case.
            if (!context.isRouteSearchShown()) {
                context.stagingUrlE = app.text.SharedHelpers.newRouteSearchView(context, "<set-?>")
                context.getRouteSearchView().navigateFrom("wayFinderView")
            }
            app.text.SharedHelpers.checkedRouteSearchView(context, "wayFinderView", "<set-?>").previousView = "wayFinderView"
            context.getRouteSearchView().search("WALKING")
            RouteSearchView.resetSearchForm(context.getRouteSearchView())
            context.showPanel(context.getRouteSearchView().createExpandView())
        }
    }

    /**
     * Shows the first sub-category's POIs in poiItems and renders every sub-category name as a
     * tab. Both subCatNames[0] and its poisByCategory entry must exist, or the index or the !!
     * throws.
     */
    fun showDefaultCategory() {
        poiItems.clear()
        (wayFinderLayout.e as LinearLayout).removeAllViews()
        horizontalScrollView = HorizontalScrollView(context)
        horizontalScroll = HorizontalTabBar(context, horizontalScrollView)
        horizontalScroll.layoutType = "BUTTON"
        // Tab selections are routed to this controller through the handler.
        horizontalScroll.tabSelectionListener = DispatchHolder(29, this)
        (wayFinderLayout.e as LinearLayout).visibility = View.VISIBLE
        (wayFinderLayout.e as LinearLayout).addView(horizontalScrollView)
        horizontalScroll.selectedIndex = 0
        val attList = poisByCategory[subCatNames[0]]
        for (i in 0 until attList!!.size) {
            // These copies are built with withMarker false, so selecting one in onPoiSelected
            // opens a route search rather than the map animation.
            poiItems.add(ItemData(attList[i].name, attList[i].address, attList[i].latitude, attList[i].longitude, attList[i].poiType, attList[i].png, attList[i].svg, attList[i].walkDist, attList[i].walkTime, false))
        }
        wayFinderItemAdapter.notifyDataSetChanged()
        val wrappedList = ArrayList<String>()
        for (i in 0 until subCatNames.size) {
            wrappedList.add(subCatNames[i])
        }
        horizontalScroll.renderTabs(wrappedList.toTypedArray())
    }

    /**
     * Returns to the category list that open sets up, hiding the other four views.
     */
    fun showListPage() {
        (wayFinderLayout.f as RecyclerView).visibility = View.VISIBLE
        (wayFinderLayout.g as RecyclerView).visibility = View.GONE
        (wayFinderLayout.d as LinearLayout).visibility = View.GONE
        (wayFinderLayout.e as LinearLayout).visibility = View.GONE
        (wayFinderLayout.c as LinearLayout).visibility = View.GONE
        pageState = "wayFinderListPage"
    }

    /**
     * Switches to the page for one category. It shows a back icon, attaches a new item adapter
     * over poiItems, and requests that category's POIs with index as the "action" value.
     */
    fun showDeepLinkPage(index: String) {
        HeaderController.configureLeftButton(newHeaderView, leftListener, R.drawable.back, false)
        HeaderController.resetHeaderLayout(newHeaderView)
        pageState = "wayFinderPageDeepLink"
        // The adapter is replaced here, which is why refresh checks it with isInitialized.
        wayFinderItemAdapter = MultiItemAdapter(context, poiItems as ArrayList<Any>, WayFinderHandler(this,1)::invoke,4)
        (wayFinderLayout.g as RecyclerView).adapter = wayFinderItemAdapter
        (wayFinderLayout.g as RecyclerView).layoutManager = LinearLayoutManager(context)

        // Emptied after the adapter is attached and before the request is sent, so the list shows
        // nothing until the reply fills it.
        poiItems.clear()
        val params = JSONObject()
        params.put("action", index)
        params.put("lang", Main.languageCode)
        ApiCaller.sendRequest(
            context,
            Main.hkeServerUrl,
            "getPoiCat",
            params,
            CategoryLoadCallback(this),
        )
        (wayFinderLayout.f as RecyclerView).visibility = View.GONE
        (wayFinderLayout.g as RecyclerView).visibility = View.VISIBLE
        (wayFinderLayout.c as LinearLayout).visibility = View.VISIBLE
        // From API 29 the activity's updateTheme is used; on older versions the app theme is set
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.updateTheme("onResume") else context.setTheme(R.style.AppTheme)
    }

    /**
     * Returns the root view that open inflated, sized to fill its parent. Calling this before open
     * throws, because wayFinderLayout is lateinit.
     */
    fun getWayFinderView(): LinearLayout {
        app.text.SharedHelpers.setLinearLayoutSize(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT,
            wayFinderLayout.h as LinearLayout,
        )
        return wayFinderLayout.h as LinearLayout
    }

    /**
     * Restores the title and the home icon that showDeepLinkPage swaps for a back icon.
     */
    fun configureHeader() {
        val title = context.getString(R.string.shortcut_way_finder)
        newHeaderView.setHeaderLabel(title)
        HeaderController.configureLeftButton(newHeaderView, leftListener, R.drawable.bottom_home, true)
    }

    /**
     * Colours the header, the root view and one child view; open and refresh both call it.
     */
    private fun applyTheme() {
        newHeaderView.applyBackgroundColors()
        (wayFinderLayout.h as LinearLayout).setBackgroundColor(UiHelper.getColorResource(context, 3))
        (wayFinderLayout.c as LinearLayout).setBackgroundColor(Color.parseColor("#470e69"))
    }

    /**
     * The adapters are only notified if they exist, since each is assigned only inside open or
     * showDeepLinkPage.
     */
    fun refresh() {
        newHeaderView.refreshLayout()

        applyTheme()
        if (::wayFinderCategoryAdapter.isInitialized) wayFinderCategoryAdapter.notifyDataSetChanged()
        if (::wayFinderItemAdapter.isInitialized) wayFinderItemAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the screen from scratch and sends the category request with an empty action and the
     * "wayfinder" action group.
     */
    fun open(openBy: String, sign: String?) {
        // Only deep-link and bluetooth opens are logged. sign is appended after "wayfinder" with
        // no separator, so open("deeplink", "A1") records
        // "WAYFINDER_OPEN&openBy=deeplink&sign=wayfinderA1", and a null sign adds the text "null".
        if (openBy == "deeplink" || openBy == "bluetooth") UiHelper.recordAction((("WAYFINDER_OPEN") + "&openBy=" + openBy + "&sign=wayfinder" + sign))
        pageState = "wayFinderListPage"
        Helpers.showLoadingDialog(context, R.string.general_loading, "context.getString(R.string.general_loading)", context.flagP2, true)
        val view = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.way_finder_view, null, false)
        // Looks up a required child view; the first one missing aborts the inflation
        fun requireView(id: Int): View = ViewFinder.findChildViewById(view, id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
        // The cast result is discarded; this call only checks that the view exists.
        requireView(R.id.traffic_news_main_view) as RelativeLayout
        val headerContainer = requireView(R.id.way_finder_header_view) as LinearLayout
        val mapMenuView = requireView(R.id.way_finder_map_menu_view) as LinearLayout
        val mapView = requireView(R.id.way_finder_map_view) as LinearLayout
        val menuView = requireView(R.id.way_finder_menu_view) as LinearLayout
        val poiView1 = requireView(R.id.way_finder_poi_view_1) as RecyclerView
        val poiView2 = requireView(R.id.way_finder_poi_view_2) as RecyclerView
        // Every lateinit view reference used by the other methods comes from this binding, so the
        // inflated layout must contain all seven views.
        wayFinderLayout = WayFinderViewBinding(headerContainer, mapMenuView, mapView, menuView, poiView1, poiView2, view as LinearLayout)
        categoryItems.clear()
        newHeaderView = HeaderController(context)
        HeaderController.showBackButton(newHeaderView, false, 3)
        newHeaderView.setContentView(LinearLayout(context))
        newHeaderView.applyBackgroundColors()
        // The left header button reports to this controller through the listener.
        leftListener = ClickListener(25, this)
        HeaderController.configureLeftButton(newHeaderView, leftListener, R.drawable.bottom_home, true)
        val title = context.getString(R.string.shortcut_way_finder)
        newHeaderView.setHeaderLabel(title)
        HeaderController.resetHeaderLayout(newHeaderView)
        (wayFinderLayout.b as LinearLayout).addView(newHeaderView.getHeaderView())
        val parameter = JSONObject()
        parameter.put("action", "")
        parameter.put("actionGroup", "wayfinder")
        parameter.put("lang", Main.languageCode)
        ApiCaller.sendRequest(context, Main.hkeServerUrl, "getPoiCat", parameter, WayFinderHandler(this, 2))
        wayFinderCategoryAdapter = TransportListAdapter(context, categoryItems, WayFinderHandler(this, 3))
        (wayFinderLayout.f as RecyclerView).adapter = wayFinderCategoryAdapter
        RecyclerViewUtils.setupRecyclerView(wayFinderLayout.f as RecyclerView, 1)
        (wayFinderLayout.f as RecyclerView).visibility = View.VISIBLE
        applyTheme()
        newHeaderView.refreshLayout()
        // The marker bitmap is made once and reused on later opens: 50dp square, so 150px at
        // density 3.
        if (wayFinderImg == null) {
            val tempDrawable = DrawableLoader.getDrawable(context, R.drawable.circular_svg)!!
            val itemSize = (50 * (density)).toInt()
            wayFinderImg = BitmapUtils.toBitmap(tempDrawable, itemSize, itemSize)
        }
        // The overlay is also created only once, so later opens keep the same overlay object and
        // its markers list.
        if (!::wayFinderMarker.isInitialized)wayFinderMarker = Overlay("wayFinder", wayFinderImg!!, ArrayList<Marker>())
    }

    // region the tab bar handler's names for the listed POIs and each sub-category's POIs
    val items: ArrayList<ItemData> get() = poiItems
    val itemsBySubCat: HashMap<String, ArrayList<ItemData>> get() = poisByCategory
    // endregion
}
