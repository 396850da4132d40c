package app.carpark3

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.header.HeaderScrollBinding
import app.ui2.MultiTypeAdapter
import com.galbefen.R
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import app.listener.MapEventDispatcher
import app.map2.MapOverlayController
import app.transport.AutoUpdateTask
import com.galbefen.MainActivity

/**
 * The car parks near a place: its own map with the result panel under it (nearbyCarParkController),
 * the place it searched around and when the map last moved. Written from its callers: the page is
 * not in the first commit.
 */
class NearbyCarParkView(val activity: MainActivity) {
    val map = MapOverlayController(activity)
    val mainHandler = Handler(Looper.getMainLooper())
    var currentLat = 0.0
    var currentLng = 0.0
    var lastLocationTime = 0L

    // region the reload after the map moved
    /** When the car parks were last asked for; a move within a second of it waits. */
    var lastRequestTime = 0L

    /** Asks again for the car parks on this map, around the point it moved to. */
    fun fetchNearbyCarParks(lat: Double, lng: Double) {
        lastRequestTime = System.currentTimeMillis()
        currentLat = lat
        currentLng = lng
        map.loadMarkersFromServer(map, true, "nearByCarParkView")
    }

    /** Searches again around the map's shared centre. */
    fun updateFromMainCoords() = fetchNearbyCarParks(MainActivity.mapLat, MainActivity.mapLng)

    companion object {
        /** The point of the last search, kept across the page's reloads. */
        var savedLatitude = 0.0
        var savedLongitude = 0.0
    }
    // endregion

    // region the pending reload after the map moved
    /** The reload last started by a map move, removed from mainHandler before the next one. */
    var autoUpdateRunnable: AutoUpdateTask? = null
    // endregion

    // region the full-screen map button under the names ExpandViewController.updateFullScreenButton uses
    /** Whether the map has the whole screen; updateFullScreenButton flips it with the icon. */
    var isFullScreenMap = false
    /** The full-screen map button's icon (this screen does not put the button on its map itself). */
    val zoomImg: ImageView by lazy { ImageView(activity) }
    // endregion
    // region the page made, shown and searched at a point
    /** The page that opened this one. */
    var fromView = ""
    /** Makes the page's map for a page opened from [fromView], once: the page's callers set it up when they make it; a later opening keeps its map, handle and markers. */
    fun setup(fromView: String) {
        this.fromView = fromView
        if (mapMade) return
        mapMade = true
        map.setupMapView(fromView)
        map.addExpandView(1, View.OnTouchListener { _, _ -> false })
        map.mapPositionTracker = MapEventDispatcher(1, this)
    }
    private var mapMade = false
    fun initFrom(fromView: String) = setup(fromView)
    /** The page's view: its map, with the result panel under it. */
    fun createLayout(): ViewGroup = withResultPanel(map.getMainLayout())
    fun rootView(): ViewGroup = createLayout()
    /** Asks again for the car parks around the map's shared centre. */
    fun refresh() = updateFromMainCoords()
    fun show() = refresh()
    fun moveMapTo(lat: Double, lng: Double) = map.centerMapAtZoom(lat, lng, 18)
    fun loadNearby(lat: Double, lng: Double) = fetchNearbyCarParks(lat, lng)
    // endregion
    /** The place the page opens at: its search point, and the shared map centre that refresh searches around. */
    fun setLocation(lat: Double, lng: Double) {
        currentLat = lat
        currentLng = lng
        MainActivity.mapLat = lat
        MainActivity.mapLng = lng
    }
    /** The page's result list controller; a car park picked in it moves this page's map there (ResponseHandler kind 12). */
    val nearbyCarParkController: NearbyCarparkView by lazy { NearbyCarparkView(activity, webcast.ResponseHandler(12, this)) }
    // region the page made once when a widget opens a car park's details (DeferredTask kind 5)
    /** Makes the page's map for a page opened from the car park details. */
    fun initialize() = setup("CarParkDetailsView")
    /** Centres the map on the car park the details show. */
    fun setUp() = moveMapTo(MainActivity.detailLatitude, MainActivity.detailLongitude)
    // endregion
    // region what the car park details page restyles on this page after a theme change
    /** The EV charging button on the page's map: the map's layer button, opening the map layers (the car park layer has the EV legend). */
    fun addEvChargingButton() = map.addMapLayerButton { activity.mapLayerButtonDialog.show("nearByCarParkView") }
    /** The map's panel takes the theme's colours again. */
    fun applyColorScheme() = map.updateExpandViewColor()
    /** The page's view is laid out again. */
    fun refreshLayout() = map.mainLayout.requestLayout()
    // endregion
    // region the result panel under the map (nearbyCarParkController's views and list), which
    // the car park details restyle on this page (CarparkDetailsView.refreshAll) and park and ride scrolls
    /** The panel, made once: nearbyCarParkController's binding and adapter on the nearby_carpark_view layout. */
    val resultPanel: LinearLayout by lazy {
        val panel = LayoutInflater.from(activity).inflate(R.layout.nearby_carpark_view, null, false) as LinearLayout
        val list = panel.findViewById<RecyclerView>(R.id.nearby_carpark_recycler_view)
        val c = nearbyCarParkController
        c.mainLayout = HeaderScrollBinding(panel.findViewById(R.id.nearby_carpark_content_layout), panel.findViewById(R.id.nearby_carpark_content_label),
            list, panel.findViewById(R.id.nearby_carpark_search_go_label), panel.findViewById(R.id.nearby_carpark_go_view), panel, 6)
        @Suppress("UNCHECKED_CAST")
        c.carparkInfo = MultiTypeAdapter(activity, c.carparkItems as ArrayList<Any>, c.presenter)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = c.carparkInfo
        c.applyLabelTexts()
        c.applyLayoutColors()
        // Its search button opens the car park search (CarParkClickListener 1).
        (c.mainLayout.nearbyCarparkGoView).setOnClickListener(CarParkClickListener(this, 1))
        panel
    }

    /** The map above the result panel, each half the page (the list scrolls). */
    private fun withResultPanel(mapLayout: ViewGroup): ViewGroup {
        (mapLayout.parent as ViewGroup?)?.removeView(mapLayout)
        (resultPanel.parent as ViewGroup?)?.removeView(resultPanel)
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(mapLayout, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(resultPanel, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }
    // endregion
}
