/*
 * Builds and drives the overlay layer of one map screen: a SensorLayout holding an MwyMapView,
 * floating controls (attribution label, pulsing centre ring and button, compass and layer buttons,
 * expand handle, error bar, weather view) and the device-location dot. updateView or createView
 * must run first, since they create mainLayout and mapView, which most other methods reach through
 * lateinit fields. Most methods shift caller coordinates by MapTileUtils.latOffset and lngOffset
 * before the map view sees them. Marker layers (Overlay) and line layers (LineLayer) are added,
 * shown, hidden, rezoomed or removed by their type string. The later members forward other names
 * to the same behaviour.
 */
package app.map2

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.JobLambda
import app.carpark2.CarParkMarkers
import app.cctv.CctvMapHelper
import clicks.ViewClickListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.map.MwyMapView
import app.base.LongPressDetector
import handlers.ErrorClickListener
import app.tunnel.TunnelMarkers as HarbourTunnelMarkers
import app.journeytime.JourneyTimes
import app.model2.ConfigValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import layouts.CyclingController
import app.map.marker.LineLayer
import app.map.marker.MapViewport
import app.map.marker.Overlay
import app.map.overlays.UiPostTask
import app.map.overlays.MapLayerController
import app.map.overlays.NearbyRouteAdapter
import app.map.overlays.ReportTask
import app.pti2.PtiMarkers
import app.cache.callbacks.RoadworkCache
import app.sensor.listener.SensorEventHandler
import app.speedmap.SpeedMapPanels
import mapdata.MapState
import trafficsign.TrafficSignMarkers
import app.transport.TransportClickListener
import app.ui2.BackClickListener
import base.LinesCallback
import app.ui4.MapFabPanel
import app.marker.TunnelMarkers
import app.util3.ExpandViewBinding
import app.util2.UiHelper
import util.ViewFinder
import facility.FacilityLayers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * One controller can serve several screens in turn. Each createView call builds a fresh
 * mainLayout, mapView and location receiver. centerButton, centerRingLayout, languageLabel and the
 * shared layout params are created once here and reused in each new layout.
 */
class MapOverlayController(val context: Context) {
    /**
     * Set to true by createView once the attribution label is on the layout; nothing in this class
     * sets it back.
     */
    var viewAdded = false
    /**
     * Reset to false by createView each time it empties the centre ring, and set again when the
     * button is put back into it.
     */
    var centerButtonAdded = false
    /**
     * The load flag behind isLoaded, isMapLoaded and setLoaded; those aliases read and write only
     * this field.
     */
    var initialized = false
    lateinit var switchDirectionImageBtn: ImageView
    lateinit var layerIconLayout: RelativeLayout
    lateinit var mapLayerImageBtn: ImageView
    lateinit var expandView: ExpandViewBinding
    var mapWidth = 0
    var mapHeight = 0
    /**
     * Map centre in pixels at mapZoom: tile coordinates times 512, as moveToMyLocation stores it
     * and updateTracker divides it back.
     */
    var centerPixelX = 0.0
    var centerPixelY = 0.0
    /**
     * Start point stored by updateView. createView moves there only when both values are above
     * zero; otherwise it uses its default centre.
     */
    var initLatitude = 0.0
    var initLongitude = 0.0
    var savedLatitude = 0.0
    var savedLongitude = 0.0
    /**
     * Rotation applied to the location dot's screen offset while navigationMode is NAVIGATION;
     * setMode resets it to zero in every other mode.
     */
    var mapRotationDegree = 0.0f
    var followLocation = false
        set(value) {
            // Computed before the assignment, because afterwards field always equals value.
            // Setting the same value again therefore does not call trackingListener a second time.
            val changed = field != value
            field = value
            // The screen's tracking listener hears each start and stop of following.
            if (changed) trackingListener?.invoke(value)
        }
    /**
     * moveToMyLocation prefers this over mainActivity.lastLocation. When it is null on the first
     * updateMyLocationView build, currentMapPoint is not set and both location views stay hidden.
     */
    var currentLocation: Location? = null
    /**
     * Replaced by a new MapLocationReceiver bound to this controller on every createView call.
     */
    lateinit var locationBroadcastReceiver: MapLocationReceiver
    /** While set, the location receiver stays registered when the map is detached. */
    var forceRefresh = false
    lateinit var sensorManager: SensorManager
    var compassHeading = 0.0f
    /**
     * Both task fields are lateinit. The matching require getters throw
     * UninitializedPropertyAccessException if they are read before something assigns them.
     */
    lateinit var carParkMarkerRunnable: UiPostTask
    /**
     * The outer layout that every overlay view here is added to. createView creates it, so methods
     * that add views need createView to have run.
     */
    lateinit var mainLayout: SensorLayout
    lateinit var onStreetParkMarkerRunnable: ReportTask
    /**
     * Created by createView. It is the target of almost every map call in this class, and the
     * monitor that removeStoppingRestrictions, resizeOverlays and resetMarkersOfType lock.
     */
    lateinit var mapView: MwyMapView
    var markerTask: Runnable? = null
    var touchHandler: View.OnTouchListener? = null
    var panel: MapFabPanel? = null
    /**
     * The camera follower. positionListener, mapPositionTracker, eventListener and both setters
     * all store into this field. updateTracker and moveToMyLocation push the centre to it.
     */
    var tracker: LongPressDetector? = null
    /**
     * When set, this listener goes on the compass button and on the oblaLioContentViewNew location
     * button, in place of a MapButtonClickListener.
     */
    var mapClickListener: TransportClickListener? = null

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    val density: Float = context.resources.displayMetrics.density
    /**
     * Read from the same display metrics as density, so the two hold the same value; scaleFactor
     * returns this one.
     */
    val screenDensity: Float = context.resources.displayMetrics.density
    val scaleFactor: Float get() = screenDensity
    /**
     * Cast at construction, so the controller can only be built from a MainActivity context; any
     * other context throws ClassCastException here.
     */
    val mainActivity: MainActivity = context as MainActivity
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Formats dates as yyyy-MM-dd. today is fixed when the controller is built, and nothing in
     * this class refreshes it.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
    /**
     * Read once from preferences at construction, falling back to the default passed here when
     * nothing is stored.
     */
    var lastGpsDate = UiHelper.getPreference(context, "last_gps_date", "0000-00-00")
    var today = dateFormat.format(calendar.time)
    /**
     * setMode sets only NORMAL or NAVIGATION. updateMyLocationView rotates the dot's offset only
     * in NAVIGATION.
     */
    var navigationMode = "NORMAL"
    /**
     * The device position in map units. The first updateMyLocationView build sets it from
     * currentLocation plus the offsets, and later calls place the dot from its x and y.
     */
    val currentMapPoint = MapViewport()
    val accelerometerValues = FloatArray(3)
    val magnetometerValues = FloatArray(3)
    val rotationMatrix = FloatArray(9)
    val orientationValues = FloatArray(3)
    /**
     * A single attribution label reused by every createView call, which detaches it from its
     * previous parent before adding it to the new layout.
     */
    val languageLabel = TextView(context)

    // Keyed by direction mode: true is the direction arrow, false the position dot.
    val myLocationIcons = LinkedHashMap<Boolean, Int>()
    /**
     * Empty until the first updateMyLocationView with gpsEnabled, which fills both keys together.
     * The positioning branch then dereferences both keys with !!.
     */
    val myLocationViews = LinkedHashMap<Boolean, ImageView>()
    val myLocationParams = LinkedHashMap<Boolean, RelativeLayout.LayoutParams>()
    /**
     * Its false entry moves with the dot. While this map holds entries, showing the dot starts
     * arrowAnimator; hiding the dot cancels it when the false entry exists.
     */
    val myLocationRotationViews = LinkedHashMap<Boolean, View>()
    /**
     * Filled by addCompassButton: false holds the compass image and true the direction-mode image.
     */
    val compassIcons = LinkedHashMap<Boolean, Int>()

    /**
     * These four params objects are held by the views they lay out, so addViewWithRules and
     * removeView move those views by editing their rules in place. Each starts 35 or 40 dp square.
     */
    val layerIconParams = RelativeLayout.LayoutParams((35 * density).toInt(), (35 * density).toInt())
    val mapLayerButtonParams = RelativeLayout.LayoutParams((35 * density).toInt(), (35 * density).toInt())
    val compassParams = RelativeLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt())
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * One handle image reused across addExpandView calls; setDragHandlerState swaps its drawable.
     */
    val dragHandler = ImageView(context)
    /**
     * Inflated once. Its nearbyCarparkFilterView is the bottom bar that showErrorMessage adds to
     * and removes from mainLayout.
     */
    val errorLayout: CyclingController = CyclingController.inflate(layoutInflater)
    /**
     * Multiplied into the 512 pixels per map unit when updateMyLocationView turns map units into a
     * screen offset.
     */
    var mapScale = 1.0f
    /**
     * The visible map area in map units. updateMyLocationView shows the dot only inside minX..maxX
     * and minY..maxY.
     */
    var viewport = MapViewport()
    /**
     * updateView sets both zooms. createView positions the map with lastZoom, and the other
     * methods here use mapZoom.
     */
    var mapZoom = 16
    var lastZoom = 16
    var language: String = Main.languageCode
    var enabled = true
    /**
     * Counts 0 to 10. createView makes it repeat without end and attaches one
     * PulseRingUpdateListener after removing earlier ones.
     */
    val pulseAnimator: ValueAnimator = ValueAnimator.ofInt(0, 10)
    var pulseRepeat = 10
    var pulseDuration = 150
    /**
     * Started by updateMyLocationView when the dot shows and rotation views exist; cancelled when
     * the dot leaves the viewport.
     */
    val arrowAnimator: ValueAnimator = ValueAnimator.ofInt(0, 10)
    /**
     * newDrawable().mutate() gives this controller its own drawable state. Tinting it in
     * addExpandView and updateExpandViewColor therefore does not recolour other drawables loaded
     * from the same resource.
     */
    val expandDrawable: Drawable =
        context.getDrawable(R.drawable.round_expand_shadowed)!!.constantState!!.newDrawable().mutate()
    val handler = Handler(Looper.getMainLooper())
    /**
     * Name of the page the map was built for, set by createView and setFromView.
     */
    var viewName = ""
    /**
     * The centre button and ring live as long as the controller; createView empties the ring and
     * adds both to each new mainLayout.
     */
    val centerButton = ImageView(context)
    val centerRingLayout = RelativeLayout(context)
    var lastUpdateTime = System.currentTimeMillis()
    var lastRefreshTime = System.currentTimeMillis()
    /**
     * Wrap-content in both directions; the init block pins it bottom-right with 8 dp margins.
     */
    val labelParams = RelativeLayout.LayoutParams(-2, -2)

    /**
     * Lays out the shared controls once, turning margins from dp into pixels with density; e.g. 24
     * dp at density 2.0 gives 48 px.
     */
    init {
        val errorParams = RelativeLayout.LayoutParams(-1, -2)
        RelativeLayout.LayoutParams(-1, -2)
        ArgbEvaluator()

        // Rule 12 is ALIGN_PARENT_BOTTOM and rule 11 is ALIGN_PARENT_RIGHT, so the compass layout
        // sits in the bottom-right corner.
        layerIconParams.addRule(12)
        layerIconParams.addRule(11)
        // The compass layout, the layer button and the compassParams view share one bottom margin,
        // so their bottoms line up.
        val bottomMargin = (24 * density).toInt()
        layerIconParams.bottomMargin = bottomMargin
        layerIconParams.rightMargin = bottomMargin

        labelParams.addRule(11)
        labelParams.addRule(12)
        val labelMargin = (8 * density).toInt()
        labelParams.rightMargin = labelMargin
        labelParams.bottomMargin = labelMargin
        // Looked up by language code; a code missing from the map leaves the label empty.
        languageLabel.text = MapTileUtils.attributions[language]
        languageLabel.textSize = 12.0f
        // -16777216 is opaque black (0xFF000000).
        languageLabel.setTextColor(-16777216)
        // On API 29 and later, this stops force-dark from recolouring the black attribution text.
        if (Build.VERSION.SDK_INT >= 29) {
            languageLabel.isForceDarkAllowed = false
        }
        languageLabel.layoutParams = labelParams
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the label.
        languageLabel.importantForAccessibility = 2

        mapLayerButtonParams.addRule(12)
        mapLayerButtonParams.addRule(11)
        mapLayerButtonParams.bottomMargin = bottomMargin
        // 60 dp from the right places the layer button just left of the compass layout. That
        // layout spans 24 to 59 dp from the edge (24 dp margin plus 35 dp width), leaving a 1 dp
        // gap.
        mapLayerButtonParams.rightMargin = (60 * density).toInt()

        // Rule 9 is ALIGN_PARENT_LEFT: these params sit bottom-left, 20 dp from the edge.
        compassParams.addRule(12)
        compassParams.addRule(9)
        compassParams.bottomMargin = bottomMargin
        compassParams.leftMargin = (20 * density).toInt()

        // The error bar fills the width (-1 is MATCH_PARENT, -2 is WRAP_CONTENT) along the bottom,
        // on a grey background.
        errorParams.addRule(12)
        val filterView = errorLayout.nearbyCarparkFilterView
        filterView.setBackgroundColor(Color.parseColor("#777777"))
        UiHelper.applyFontSize(errorLayout.nearbyCarparkFilterLabel1, R.dimen.font_size_normal, 18, context)
        filterView.layoutParams = errorParams
    }

    var mapMode = 1
    var lastGpsUpdateTime = System.currentTimeMillis()
    var lastCompassUpdateTime = System.currentTimeMillis()
    /**
     * Sensor callbacks go to a SensorEventHandler bound to this controller; sensorListener returns
     * the same object.
     */
    val updateCallback: SensorEventListener = SensorEventHandler(1, this)
    val sensorListener: SensorEventListener get() = updateCallback
    /**
     * These start at -1, so the first updateTracker with any other centre or zoom reports it.
     * After that they hold the last centre and zoom sent to the tracker.
     */
    var lastCenterLatitude = -1.0
    var lastCenterLongitude = -1.0
    var lastCenterZoom = -1
    /** Where the weather was last fetched (latitude, longitude). */
    var lastPanX = 0.0
    var lastPanY = 0.0

    companion object {
        @JvmField
        var gpsEnabled = false

        /**
         * The POI map page (webcast.ResponseHandler 28) passes its map twice: the location
         * button of [map], as the other pages' maps get it (addCompassButton, shown again on a second
         * call), its taps recentring [owner] on the user's location (MapButtonClickListener 0) unless
         * the map has a click listener of its own. Inferred from the name and the caller.
         */
        @JvmStatic
        fun attachControls(map: MapOverlayController, owner: MapOverlayController) {
            map.addCompassButton()
            // The first addCompassButton call sets a MapButtonClickListener bound to map; this
            // line replaces it with one bound to owner. Later addCompassButton calls only show the
            // button again, so this listener stays.
            if (map.mapClickListener == null) map.switchDirectionImageBtn.setOnClickListener(MapButtonClickListener(owner, 0))
        }
    }

    /**
     * Converts the current centre pixel back to latitude and longitude. It tells the tracker only
     * when the centre or zoom differs from what was last sent, and does nothing without a tracker.
     */
    fun updateTracker() {
        if (tracker != null) {
            // Pixels divided by 512 give tile coordinates; e.g. centerPixelX 262144 becomes tile x
            // 512 before tileToLatLng applies mapZoom.
            val (latitude, longitude) = MapTileUtils.tileToLatLng(centerPixelX / 512, centerPixelY / 512, mapZoom)
            if (lastCenterLatitude != latitude || lastCenterLongitude != longitude || lastCenterZoom != mapZoom) {
                lastCenterLatitude = latitude
                lastCenterLongitude = longitude
                lastCenterZoom = mapZoom
                tracker!!.setPosition(latitude, longitude, mapZoom)
                tracker!!.refresh()
            }
        }
    }

    /**
     * Loads the PTI markers for any build flavour other than prod; in prod it does nothing.
     */
    fun getPtiOverlay(context: MainActivity) {
        if (Main.buildFlavor != "prod") {
            PtiMarkers.load(context, JobLambda(17, this))
        }
    }

    /**
     * Resets mainLayout to MATCH_PARENT both ways, using params of its parent's layout type. With
     * no parent, or any other parent type, the params are left as they are.
     */
    fun getFullSizeLayout(): SensorLayout {
        when (mainLayout.parent) {
            is RelativeLayout -> mainLayout.layoutParams = RelativeLayout.LayoutParams(-1, -1)
            is FrameLayout -> mainLayout.layoutParams = FrameLayout.LayoutParams(-1, -1)
            is LinearLayout -> mainLayout.layoutParams = LinearLayout.LayoutParams(-1, -1)
        }
        return mainLayout
    }

    /**
     * Highlights one line of an enabled line layer and fits the camera to it. The first layer
     * whose type matches decides the outcome. A valid index sets mapLoaded to that line's points
     * and fits the camera. An invalid index, or a disabled type, clears mapLoaded. An enabled type
     * with no layer leaves everything as it was.
     */
    fun focusLine(index: Int, lineType: String) {
        val view = mapView
        // A type never registered reads as disabled.
        if (view.lineTypeEnabled[lineType] ?: false) {
            for (lineLayer in view.lines) {
                if (lineLayer.type == lineType) {
                    val lines = lineLayer.lines
                    val size = lines.size
                    if (size != 0 && index >= 0 && index < size) {
                        val points = lines[index].points
                        view.initialized = true
                        // mapLoaded carries the highlighted points; networkPaintColor -16711681 is
                        // opaque cyan (0xFF00FFFF).
                        view.mapLoaded = points
                        view.networkPaintColor = -16711681
                        // The extremes start at 0 and 180, and each point pulls them in. E.g.
                        // points (22.3, 114.1) and (22.4, 114.2) give min 22.3/114.1 and max
                        // 22.4/114.2.
                        var maxLatitude = 0.0
                        var minLatitude = 180.0
                        var minLongitude = 180.0
                        var maxLongitude = 0.0
                        for (point in points) {
                            minLatitude = Math.min(point.latitude, minLatitude)
                            minLongitude = Math.min(point.longitude, minLongitude)
                            maxLatitude = Math.max(point.latitude, maxLatitude)
                            maxLongitude = Math.max(point.longitude, maxLongitude)
                        }
                        // The bounds get the same latitude and longitude shifts that moveToZoom
                        // applies before calling the map view.
                        val latOffset = MapTileUtils.latOffset
                        val lngOffset = MapTileUtils.lngOffset
                        view.fitBounds(
                            minLatitude + latOffset,
                            minLongitude + lngOffset,
                            latOffset + maxLatitude,
                            lngOffset + maxLongitude
                        )
                        return
                    }
                    view.mapLoaded = null
                    return
                }
            }
            return
        }
        view.mapLoaded = null
    }

    /**
     * Keeps the current mapZoom.
     */
    fun moveTo(latitude: Double, longitude: Double) {
        moveToZoom(latitude, longitude, mapZoom)
    }

    fun moveToZoom(latitude: Double, longitude: Double, zoom: Int) {
        // Caller coordinates are shifted by the MapTileUtils offsets here; fitBounds passes its
        // bounds unshifted.
        mapView.setCenter(MapTileUtils.latOffset + latitude, longitude + MapTileUtils.lngOffset, zoom)
    }

    /**
     * Centres on currentLocation, or on the activity's last location when that is null, but only
     * inside the map bounds: clampToMapBounds must return the point unchanged. A point outside the
     * bounds, or no location at all, leaves the map where it is.
     */
    fun moveToMyLocation() {
        val location = currentLocation ?: mainActivity.lastLocation
        if (location != null) {
            val (latitude, longitude) = MapTileUtils.clampToMapBounds(location.latitude, location.longitude)
            if (latitude == location.latitude && longitude == location.longitude) {
                moveToZoom(location.latitude, location.longitude, mapZoom)
                updateMyLocationView()
                // With a tracker, the centre pixel is kept in step as tile times 512, the inverse
                // of updateTracker's division. The tracker then gets the new position, but refresh
                // is not called here.
                if (tracker != null) {
                    val (tileX, tileY) = MapTileUtils.latLngToTile(location.latitude, location.longitude, mapZoom)
                    centerPixelX = tileX * 512
                    centerPixelY = tileY * 512
                    tracker!!.setPosition(location.latitude, location.longitude, mapZoom)
                }
            }
        }
    }

    /**
     * Animates the centre to a point at zoom 17. It prepares zoom-17 tiles and records the current
     * centre. It then moves the viewport to the target to read the target centre, and starts
     * MapCenterAnimator with the start point and two empty delta holders.
     */
    fun animateTo(latitude: Double, longitude: Double) {
        val view = mapView
        val targetLatitude = latitude + MapTileUtils.latOffset
        val targetLongitude = longitude + MapTileUtils.lngOffset
        view.userInteracting = false
        view.animationHandler = Handler(Looper.getMainLooper())
        val zoom = view.zoom
        val mapViewport = view.viewport
        // Tiles are refreshed for the new zoom only when the zoom changes; requestTiles below runs
        // in both cases.
        if (zoom != 17) {
            mapViewport.setZoom(17)
            mapViewport.setScreenBounds(view.screenLeft, view.screenTop, view.screenRight, view.screenBottom)
            view.refreshTiles(mapViewport, null)
        }
        view.requestTiles(mapViewport, null)
        view.zoom = 17
        // A pending location from Main is applied once and its flag cleared, so the animation
        // starts from that location rather than from the previous centre.
        if (Main.pendingLocationUpdate) {
            val pendingLocation = Main.pendingLocation
            if (pendingLocation != null) {
                view.viewport.setLocation(pendingLocation.latitude, pendingLocation.longitude, view.zoom)
                Main.pendingLocationUpdate = false
            }
        }
        // Read before setLocation moves the viewport to the target; reading it afterwards would
        // give the target instead of the start.
        val start = mapViewport.getCenterPoint()
        view.centerX = start.x
        view.centerY = start.y
        val currentX = Ref.DoubleRef()
        currentX.element = start.x
        val currentY = Ref.DoubleRef()
        currentY.element = start.y
        val deltaX = Ref.DoubleRef()
        val deltaY = Ref.DoubleRef()
        // From here the view's centre fields hold the target. The Ref holders are mutable boxes
        // the animator receives and can update between its runs.
        view.viewport.setLocation(targetLatitude, targetLongitude, view.zoom)
        val target = mapViewport.getCenterPoint()
        view.centerX = target.x
        view.centerY = target.y
        val runnable = MapCenterAnimator(currentX, view, currentY, deltaX, deltaY, targetLatitude, targetLongitude)
        view.animationRunnable = runnable
        // Runs the first animation step immediately on the calling thread.
        runnable.run()
    }

    /**
     * Removes a view from mainLayout and undoes what addViewWithRules did to the shared button
     * params. Any param placed above this view (rule 2, ABOVE) goes back to the parent bottom
     * (rule 12).
     */
    fun removeView(view: View) {
        for (params in arrayOf(layerIconParams, labelParams, mapLayerButtonParams, compassParams)) {
            // Matched by id, so the view must still carry the id it had when the rules were added.
            if (params.getRule(2) == view.id) {
                params.removeRule(2)
                params.addRule(12)
            }
        }
        mainLayout.removeView(view)
    }

    /**
     * Removes the Stopping Restrictions line layers and their enabled flag while holding the map
     * view's lock, as the other list edits that synchronise here do.
     */
    fun removeStoppingRestrictions() {
        val view = mapView
        synchronized(view) {
            view.lines.removeAll { it.type == "Stopping Restrictions" }
            view.lineTypeEnabled.remove("Stopping Restrictions")
        }
    }

    /**
     * Re-applies visibility and zoom to each layer whose layer-menu switch is on. Layers whose
     * switch is off are not touched here, so they keep their current visibility.
     */
    fun resizeOverlays(map: MapOverlayController, zoom: Int, fromView: String) {
        val context = mainActivity
        // getValue below throws NoSuchElementException for an id missing from the returned map;
        // every id it asks for is in this list.
        val switchStates = MapLayerController.getSwitchStates(
            context,
            listOf(
                R.id.map_layer_live_traffic_info_snapshot_switch,
                R.id.map_layer_live_traffic_info_speed_panel_switch,
                R.id.map_layer_live_traffic_info_journey_time_switch,
                R.id.map_layer_live_traffic_info_roadwork_switch,
                R.id.map_layer_live_traffic_info_harbour_tunnel_switch,
                R.id.map_layer_drive_charging_station_switch,
                R.id.map_layer_drive_petrol_station_switch,
                R.id.map_layer_drive_lpg_station_switch,
                R.id.map_layer_drive_traffic_sign_switch,
                R.id.map_layer_walk_washroom_switch,
                R.id.map_layer_walk_mall_switch,
                R.id.map_layer_walk_supermarket_switch,
                R.id.map_layer_drive_car_park_switch
            )
        )
        if (switchStates.getValue(R.id.map_layer_live_traffic_info_snapshot_switch)) {
            CctvMapHelper.updateLayerVisibility(zoom, context, map)
            CctvMapHelper.initLayers(context)
            val trafficSnapshots = CctvMapHelper.trafficSnapshots
            CctvMapHelper.initLayers(context)
            val majorTrafficSnapshots = CctvMapHelper.majorTrafficSnapshots
            CctvMapHelper.initLayers(context)
            val clusteredTrafficSnapshots = CctvMapHelper.clusteredTrafficSnapshots
            CctvMapHelper.initLayers(context)
            val nonClusteredTrafficSnapshots = CctvMapHelper.nonClusteredTrafficSnapshots
            val config = Main.mapCacheMap
            // The threshold comes from the MAP_CCTV_MAJOR_ZOOM config entry, and defaults to 14
            // when the entry is absent.
            val majorZoom = if (config["MAP_CCTV_MAJOR_ZOOM"] != null) {
                (config["MAP_CCTV_MAJOR_ZOOM"] as ConfigValue).value.toInt()
            } else {
                14
            }
            val showAll: Boolean
            val showMajor: Boolean
            // At or below the threshold only the major layers show; above it only the full layer.
            // E.g. with the default 14, zoom 14 shows major and zoom 15 shows the full layer.
            if (zoom <= majorZoom) {
                showAll = false
                showMajor = true
            } else {
                showAll = true
                showMajor = false
            }
            val view = map.mapView
            synchronized(view) {
                // Under the map view's lock, every cached marker icon is set to null while its key
                // is kept.
                if (view.markerIconCache.isNotEmpty()) {
                    for (entry in view.markerIconCache.entries) {
                        view.markerIconCache[entry.key] = null
                    }
                }
            }
            // With clustered snapshots, the major view is split into clustered and non-clustered
            // layers, both shown below the threshold; otherwise one major layer is used.
            if (Main.useClusteredSnapshots) {
                map.setMarkersVisible(trafficSnapshots.type, showAll)
                map.setMarkersVisible(clusteredTrafficSnapshots.type, showMajor)
                map.setMarkersVisible(nonClusteredTrafficSnapshots.type, showMajor)
                trafficSnapshots.updateZoom(zoom)
                clusteredTrafficSnapshots.updateZoom(zoom)
                nonClusteredTrafficSnapshots.updateZoom(zoom)
            } else {
                map.setMarkersVisible(trafficSnapshots.type, showAll)
                map.setMarkersVisible(majorTrafficSnapshots.type, showMajor)
                trafficSnapshots.updateZoom(zoom)
                majorTrafficSnapshots.updateZoom(zoom)
            }
        }
        if (switchStates.getValue(R.id.map_layer_live_traffic_info_speed_panel_switch)) {
            map.setMarkersVisible(SpeedMapPanels.getSpeedPanels(context).type, true)
            SpeedMapPanels.getSpeedPanels(context).updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_live_traffic_info_journey_time_switch)) {
            map.setMarkersVisible(JourneyTimes.get(context, true).type, true)
            JourneyTimes.get(context, true).updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_live_traffic_info_roadwork_switch)) {
            RoadworkCache.loadRoadworkImages(context)
            map.setMarkersVisible(RoadworkCache.getRoadworkMarkers().type, true)
            map.setMarkersVisible(RoadworkCache.getRoadworkBlueMarkers().type, true)
            RoadworkCache.getRoadworkMarkers().updateZoom(zoom)
            RoadworkCache.getRoadworkBlueMarkers().updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_live_traffic_info_harbour_tunnel_switch)) {
            val showOverview: Boolean
            val showDetail: Boolean
            // Below zoom 16 the tunnel overview layers show; from 16 up, the major and
            // direction-specific layers show instead.
            if (zoom < 16) {
                showOverview = true
                showDetail = false
            } else {
                showOverview = false
                showDetail = true
            }
            map.setMarkersVisible(TunnelMarkers.getTunnelMarker(context).type, showOverview)
            map.setMarkersVisible(TunnelMarkers.getTunnelMajorMarker(context).type, showDetail)
            map.setMarkersVisible(TunnelMarkers.getTunnelToHKMarker(context).type, showDetail)
            map.setMarkersVisible(TunnelMarkers.getTunnelToKLMarker(context).type, showDetail)
            TunnelMarkers.getTunnelMarker(context).updateZoom(zoom)
            TunnelMarkers.getTunnelMajorMarker(context).updateZoom(zoom)
            TunnelMarkers.getTunnelToHKMarker(context).updateZoom(zoom)
            TunnelMarkers.getTunnelToKLMarker(context).updateZoom(zoom)
            map.setMarkersVisible(HarbourTunnelMarkers.getTunnel(context).type, showOverview)
            map.setMarkersVisible(HarbourTunnelMarkers.getMajor(context).type, showDetail)
            HarbourTunnelMarkers.getTunnel(context).updateZoom(zoom)
            HarbourTunnelMarkers.getMajor(context).updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_drive_charging_station_switch)) {
            if (Main.chargingStationEnabled) {
                val chargingMarkers = MapState.chargingStation
                // The single charging layer may be null, so it is wrapped in a list that is empty
                // in that case; the layer also needs Main.chargingStationEnabled.
                val markerLists = if (chargingMarkers != null) listOf(chargingMarkers) else emptyList()
                for (markerList in markerLists) {
                    map.setMarkersVisible(markerList.type, true)
                    markerList.updateZoom(zoom)
                }
            }
        }
        if (switchStates.getValue(R.id.map_layer_drive_lpg_station_switch)) {
            // A null station list is treated as empty.
            for (markerList in MapState.lpgStations ?: emptyList()) {
                map.setMarkersVisible(markerList.type, true)
                markerList.updateZoom(zoom)
            }
        }
        if (switchStates.getValue(R.id.map_layer_drive_petrol_station_switch)) {
            for (markerList in MapState.petrolStations ?: emptyList()) {
                map.setMarkersVisible(markerList.type, true)
                markerList.updateZoom(zoom)
            }
        }
        if (switchStates.getValue(R.id.map_layer_drive_traffic_sign_switch)) {
            map.setMarkersVisible(TrafficSignMarkers.getSignMarkers(context).type, true)
            map.setMarkersVisible(TrafficSignMarkers.getSignLabels(context).type, true)
            TrafficSignMarkers.getSignMarkers(context).updateZoom(zoom)
            TrafficSignMarkers.getSignLabels(context).updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_walk_washroom_switch)) {
            FacilityLayers.load(context)
            map.setMarkersVisible(FacilityLayers.toilets.type, true)
            FacilityLayers.load(context)
            FacilityLayers.toilets.updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_walk_mall_switch)) {
            FacilityLayers.load(context)
            map.setMarkersVisible(FacilityLayers.malls.type, true)
            FacilityLayers.load(context)
            FacilityLayers.malls.updateZoom(zoom)
        }
        if (switchStates.getValue(R.id.map_layer_walk_supermarket_switch)) {
            FacilityLayers.load(context)
            map.setMarkersVisible(FacilityLayers.stores.type, true)
            FacilityLayers.load(context)
            FacilityLayers.stores.updateZoom(zoom)
        }
        // && binds tighter than ||. Car parks show when their switch is on and the page is neither
        // TransportView nor routeDetailView, or whenever the page is nearByCarParkView, switch or
        // not.
        if (switchStates.getValue(R.id.map_layer_drive_car_park_switch)
            && fromView != "TransportView"
            && fromView != "routeDetailView"
            || fromView == "nearByCarParkView"
        ) {
            for (overlay in CarParkMarkers.carParkOverlays?.values ?: emptyList()) {
                map.setMarkersVisible(overlay.type, true)
                overlay.updateZoom(zoom)
                // Each car park layer is also given its default marker size for this zoom.
                overlay.updateFrontSize(zoom, overlay.defaultSize)
            }
            for (overlay in CarParkMarkers.vacancyOverlays?.values ?: emptyList()) {
                // Vacancy layers show only from zoom 19 up (hidden at 18, shown at 19), but every
                // zoom rezooms them.
                map.setMarkersVisible(overlay.type, zoom >= 19)
                overlay.updateZoom(zoom)
            }
        }
    }

    /**
     * Only the listed pages change clickability; on other pages the centre button stays as it was.
     */
    fun setCenterButtonClickable(fromView: String) {
        when (fromView) {
            "taxiView", "RouteSearchP2PDetailView", "routeDetailView" -> centerButton.isClickable = false
            "homeView" -> centerButton.isClickable = true
        }
    }

    /**
     * Changes the attribution text and the map language. The map type is re-applied from
     * Main.landMapType before the language, in the same order updateMapType uses.
     */
    @JvmName("applyLanguage") fun setLanguage(lang: String) {
        language = lang
        languageLabel.text = MapTileUtils.attributions[lang]
        mapView.setMapType(Main.landMapType)
        mapView.setLang(lang)
    }

    /**
     * Null arrays are dropped; nulls inside an array are passed on.
     */
    fun setMarkerTopTypes(markerTopTypes: List<Array<out String?>?>) {
        mapView.setMarkerTopTypes(markerTopTypes.filterNotNull())
    }

    /**
     * Fits the camera to bounds used exactly as passed. Unlike moveToZoom and focusLine, no
     * MapTileUtils offsets are added here.
     */
    fun fitBounds(minLatitude: Double, minLongitude: Double, maxLatitude: Double, maxLongitude: Double) {
        val view = mapView
        view.initialized = true
        view.minLatitude = minLatitude
        view.minLongitude = minLongitude
        view.maxLatitude = maxLatitude
        view.maxLongitude = maxLongitude
        // The padding is fixed at 512 here; showMarkers is the path that takes a caller's padding.
        view.fitBounds(padding = 512)
    }

    fun setRoute(
        latitude1: Double,
        longitude1: Double,
        latitude2: Double,
        longitude2: Double,
        points: ArrayList<*>,
        points2: ArrayList<*>
    ) {
        mapView.setRoute(latitude1, longitude1, latitude2, longitude2, points, points2, 512)
    }

    fun setMarkers(markers: List<*>, markers2: List<*>, zoom: Int) {
        mapView.setMarkers(markers, markers2, false, zoom)
    }

    /**
     * Sets up a weather chip at the top right of map: a placeholder icon, a "-°" reading, a
     * rounded incidents background, talkback text and font size. It then adds the chip and
     * launches updateWeather to fill it. rightMargin and topMargin are in dp, 24 each by default.
     */
    fun setWeather(
        context: MainActivity,
        scope: CoroutineScope,
        map: MapOverlayController,
        weatherView: LinearLayout,
        rightMargin: Int = 24,
        topMargin: Int = 24
    ) {
        val density = context.resources.displayMetrics.density
        UiHelper.getWeatherStation(Main.lastLatitude, Main.lastLongitude)
        // The link starts empty and reaches the click listener in a mutable holder, so the
        // listener sees any later assignment.
        val weatherLink = Ref.ObjectRef<String>()
        weatherLink.element = ""
        val incidentsView = weatherView.findViewById<View>(R.id.incidents_view)
        UiHelper.setRoundedBackground(incidentsView, 18, 31, (1 * density).toInt(), context)
        if (Build.VERSION.SDK_INT >= 29) {
            weatherView.isForceDarkAllowed = false
        }
        weatherView.findViewById<ImageView>(R.id.incidents_img)!!.setImageResource(UiHelper.getWeatherIcon(50))
        weatherView.findViewById<TextView>(R.id.incidents_label)!!.text = "-\u00b0"
        weatherView.contentDescription =
            context.getString(R.string.general_weather) + context.getString(R.string.talkback_button)
        val label = weatherView.findViewById<TextView>(R.id.incidents_label)
        UiHelper.applyFontSize(label, R.dimen.font_size_normal, 19, context)
        // 30 dp tall, top-right (rule 10 is ALIGN_PARENT_TOP, rule 11 is ALIGN_PARENT_RIGHT); e.g.
        // rightMargin 24 at density 3.0 gives 72 px.
        val params = RelativeLayout.LayoutParams(-2, (30 * density).toInt())
        params.addRule(10)
        params.addRule(11)
        params.rightMargin = (rightMargin * density).toInt()
        params.topMargin = (topMargin * density).toInt()
        // Id 0 keeps the weather view's own id. addView also detaches the view from any earlier
        // parent, so calling this again moves the view rather than duplicating it.
        map.addView(weatherView, params, ViewClickListener(2, weatherLink, context), 0)
        updateWeather(context, scope, weatherView)
    }

    /**
     * Shows the error bar with the message from UiHelper.getErrorMessage, or removes the bar when
     * that message is empty; the map is redrawn in both cases.
     */
    fun showErrorMessage(context: MainActivity) {
        val message = UiHelper.getErrorMessage(context)
        if (message.length > 0) {
            val filterView = errorLayout.nearbyCarparkFilterView
            // One zero margin applies to all sides, with position (4, 0). Bit 4 with anchor 0 pins
            // the bar to the parent bottom, and since 4 is not 6, the four bottom button params
            // are lifted above the bar.
            addViewWithRules(filterView, arrayOf(0), listOf(4 to 0), ErrorClickListener(2))
            // 8 is View.GONE: the two filter labels are hidden so that only the error label shows.
            errorLayout.nearbyCarparkFilterLabel1.visibility = 8
            errorLayout.nearbyCarparkFilterLabel2.visibility = 8
            val errorLabel = errorLayout.mapLayerErrorLabel
            UiHelper.applyFontSize(errorLabel, R.dimen.font_size_normal, 18, context)
            errorLabel.text = message
        } else {
            // removeView also returns the button params to the parent bottom, undoing the lift.
            removeView(errorLayout.nearbyCarparkFilterView)
        }
        invalidateMap()
    }

    /**
     * expandView is lateinit, so this throws UninitializedPropertyAccessException until
     * addExpandView has built it. The line view and the arrow drawable get the same theme colour.
     */
    fun updateExpandViewColor() {
        expandView.expandLineView.setBackgroundColor(UiHelper.getThemeColor(context, 3))
        val color = UiHelper.getThemeColor(context, 3)
        UiHelper.setDrawableColor(expandDrawable, color)
    }

    /**
     * Works in two phases. While myLocationViews is empty, a call does nothing without gpsEnabled;
     * with it, the call builds the dot and arrow views, records the location and returns. Later
     * calls place the dot at currentMapPoint when it lies inside viewport, and otherwise hide both
     * views and the pulse.
     */
    fun updateMyLocationView() {
        val views = myLocationViews
        if (views.isEmpty()) {
            if (!gpsEnabled) {
                views[false]?.visibility = 8
                views[true]?.visibility = 8
            } else {
                val icons = myLocationIcons
                icons[true] = R.drawable.my_direction
                icons[false] = R.drawable.my_position
                val params = myLocationParams
                // The dot is 120 by 120 pixels (not dp), centred in the layout (rule 13,
                // CENTER_IN_PARENT).
                params[false] = RelativeLayout.LayoutParams(120, 120)
                params[false]!!.addRule(13)

                // Zero-sized view at the centre that the direction arrow is anchored to
                val anchorView = View(context)
                val anchorParams = RelativeLayout.LayoutParams(0, 0)
                anchorParams.addRule(13)
                anchorView.layoutParams = anchorParams
                anchorView.id = View.generateViewId()
                mainLayout.addView(anchorView, -2)

                // The arrow is 120 by 211 px and horizontally centred. Its top aligns with the
                // zero-size anchor (rule 6, ALIGN_TOP) and is pulled 155 px up, so 155 px sit
                // above the centre and 56 px below.
                params[true] = RelativeLayout.LayoutParams(120, 211)
                params[true]!!.topMargin = -155
                params[true]!!.addRule(14, anchorView.id)
                params[true]!!.addRule(6, anchorView.id)

                views[false] = ImageView(context)
                views[false]!!.layoutParams = params[false]!!
                views[false]!!.setImageResource(icons[false]!!)
                views[false]!!.setBackgroundColor(0)
                // Both views start GONE; positioning later shows the dot.
                views[false]!!.visibility = 8

                views[true] = ImageView(context)
                views[true]!!.layoutParams = params[true]!!
                views[true]!!.setImageResource(icons[true]!!)
                views[true]!!.setBackgroundColor(0)

                mainLayout.addView(views[false], -2)
                mainLayout.addView(views[true], -2)
                views[true]!!.visibility = 8
                // The pivot (60, 155) is the arrow's point at the layout centre, so rotating the
                // arrow turns it about the centre of mainLayout rather than its own middle.
                views[true]!!.pivotX = 60.0f
                views[true]!!.pivotY = 155.0f

                val location = currentLocation
                if (location != null) {
                    val latitude = location.latitude + MapTileUtils.latOffset
                    val longitude = location.longitude + MapTileUtils.lngOffset
                    currentMapPoint.setLocation(latitude, longitude, mapZoom)
                } else {
                    views[false]!!.visibility = 8
                    views[true]!!.visibility = 8
                }
            }
            return
        }
        // The point's coordinates are truncated to Int before the range check against the viewport
        // bounds.
        val minX = viewport.minX
        val maxX = viewport.maxX
        val point = currentMapPoint
        val pointX = point.x.toInt()
        val rotationViews = myLocationRotationViews
        if (minX <= pointX && pointX <= maxX) {
            val minY = viewport.minY
            val maxY = viewport.maxY
            val pointY = point.y.toInt()
            if (minY <= pointY && pointY <= maxY) {
                // Inside the viewport the dot shows and the arrow stays hidden; both still get the
                // same translation.
                views[false]?.visibility = 0
                views[true]?.visibility = 8
                val visibleArea = viewport
                // The offset from the dot's centred place, in pixels, is map units times 512 times
                // mapScale; e.g. 0.25 units right of viewport.x at scale 1.0 gives 128 px.
                var translationX = ((point.x - visibleArea.x) * 512.0 * mapScale.toDouble()).toFloat()
                var translationY = ((point.y - visibleArea.y) * 512.0 * mapScale.toDouble()).toFloat()
                // In NAVIGATION the offset is rotated by mapRotationDegree, the same angle setMode
                // hands to the map view.
                if (navigationMode == "NAVIGATION") {
                    val (rotatedX, rotatedY) = MapTileUtils.rotatePoint(translationX, translationY, mapRotationDegree, true)
                    translationX = rotatedX
                    translationY = rotatedY
                }
                views[false]!!.translationX = translationX
                views[false]!!.translationY = translationY
                views[true]!!.translationX = translationX
                views[true]!!.translationY = translationY
                // Started only when not already running, so repeated location updates do not
                // restart the pulse.
                if (rotationViews.isNotEmpty() && !arrowAnimator.isRunning) {
                    rotationViews[false]!!.visibility = 0
                    arrowAnimator.start()
                }
                if (rotationViews[false] != null) {
                    rotationViews[false]!!.translationX = translationX
                    rotationViews[false]!!.translationY = translationY
                }
                return
            }
        }
        // Outside the viewport both views hide. The rotation view and its animation stop only when
        // that view exists.
        views[true]!!.visibility = 8
        views[false]!!.visibility = 8
        if (rotationViews[false] != null) {
            rotationViews[false]!!.visibility = 8
            arrowAnimator.cancel()
        }
    }

    /**
     * Stores the start point and zoom and sets followLocation, which notifies trackingListener on
     * a change. It then builds the whole view with createView.
     */
    fun updateView(latitude: Double, longitude: Double, zoom: Int, followLocation: Boolean, fromView: String = "") {
        UiHelper.log("updateView($latitude: Double, $longitude: Double, $zoom: Int, $followLocation: Boolean)")
        initLatitude = latitude
        initLongitude = longitude
        lastZoom = zoom
        mapZoom = zoom
        this.followLocation = followLocation
        createView(fromView)
    }

    /**
     * Builds a new map screen in mainLayout: the map view with its gesture handler, the
     * attribution label, the start position, the pulsing centre ring with its button, and then the
     * page-specific controls chosen by fromView. Calling it again replaces mainLayout and mapView,
     * so views added to the earlier layout stay with that layout.
     */
    fun createView(fromView: String) {
        viewName = fromView
        locationBroadcastReceiver = MapLocationReceiver(this)
        mainLayout = SensorLayout(this, context, 0)
        mapView = MwyMapView(mainActivity)
        mapView.setLang(language)
        mapView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        mapView.setMapExtraEventListener(MapGestureHandler(this, fromView))
        mainLayout.addView(mapView, -1)

        val label = languageLabel
        label.visibility = 0
        // The label is detached first because a view can have only one parent; addView throws
        // IllegalStateException for a view that still has one. Its old parent must be a
        // RelativeLayout, or the cast throws.
        if (label.parent != null) {
            (label.parent as RelativeLayout).removeView(label)
        }
        mainLayout.addView(label)
        viewAdded = true

        val latitude = initLatitude
        val longitude = initLongitude
        val zoom = lastZoom
        // The start point is used only when both coordinates are above zero and lastZoom is 10 to
        // 20. E.g. zoom 9 or latitude 0.0 falls back to the fixed centre at zoom 10.
        if (latitude > 0.0 && longitude > 0.0 && zoom in 10..20) {
            moveToZoom(latitude, longitude, zoom)
        } else {
            moveToZoom(22.297897, 114.172774, 10)
        }

        // The ring is 160 dp square and centred; e.g. 480 px at density 3.0.
        val ringSize = (160 * screenDensity).toInt()
        val ringParams = RelativeLayout.LayoutParams(ringSize, ringSize)
        ringParams.addRule(13)
        val ringLayout = centerRingLayout
        ringLayout.layoutParams = ringParams
        val ringImage = ImageView(context)
        val ringImageParams = RelativeLayout.LayoutParams(ringSize, ringSize)
        ringImageParams.addRule(13)
        ringImage.layoutParams = ringImageParams

        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.cornerRadius = 20.0f
        // The oval starts fully transparent with a 28 px white stroke; PulseRingUpdateListener is
        // handed the shape and the ring image.
        shape.alpha = 0
        shape.setColor(Color.parseColor("#00CDFF"))
        shape.setStroke(28, Color.parseColor("#FFFFFF"))
        // -1 is ValueAnimator.INFINITE. Old update listeners and ring children are cleared first,
        // so a repeated createView does not stack listeners or buttons.
        pulseAnimator.repeatCount = -1
        pulseAnimator.removeAllUpdateListeners()
        ringLayout.removeAllViews()
        // The ring was just emptied, so the check below always finds this false and adds the
        // button back on every call.
        centerButtonAdded = false
        val frame = Ref.IntRef()
        pulseAnimator.addUpdateListener(PulseRingUpdateListener(frame, this, ringImage, shape, 0))
        ringImage.setImageDrawable(shape)
        ringLayout.visibility = 0
        ringLayout.addView(ringImage)

        val button = centerButton
        // In POI select mode the button is an 80 by 140 dp pin, with 60 dp of bottom padding that
        // raises its image above the centre. On XBI2TaxiView outside that mode, the button keeps
        // the size and image it already had.
        if (Main.poiSelectMode) {
            val buttonParams = RelativeLayout.LayoutParams((80 * screenDensity).toInt(), (140 * screenDensity).toInt())
            buttonParams.addRule(13)
            button.layoutParams = buttonParams
            button.setImageResource(R.drawable.map_poi_set)
            button.setPadding(0, 0, 0, (60 * screenDensity).toInt())
        } else if (fromView != "XBI2TaxiView") {
            val buttonSize = (28 * screenDensity).toInt()
            val buttonParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
            buttonParams.addRule(13)
            button.layoutParams = buttonParams
            button.setImageResource(R.drawable.map_center)
        }
        if (!centerButtonAdded) {
            ringLayout.addView(button)
            centerButtonAdded = true
        }
        ringLayout.importantForAccessibility = 2
        ringLayout.layoutParams = ringParams
        // z 100 draws the ring above the layout's sibling views.
        ringLayout.z = 100.0f
        if (ringLayout.parent != null) {
            (ringLayout.parent as RelativeLayout).removeView(ringLayout)
        }
        button.contentDescription = context.getString(R.string.map_layer_center)
        // On longPressDialog the button is hidden from accessibility (2, NO); elsewhere it is
        // exposed (1, YES).
        button.importantForAccessibility = if (fromView == "longPressDialog") 2 else 1
        button.setOnClickListener(ViewClickListener(1, fromView, this))
        mainLayout.addView(ringLayout, -2)

        // Page-specific controls: MapLocationPanelView hides the label and stops; homeView and
        // longPressDialog stop; oblaLioContentViewNew gets its own location button;
        // routeSearchView gets the compass unless Main.hideRouteSearchCompass is set; every other
        // page falls through to the compass.
        when (fromView) {
            "MapLocationPanelView" -> {
                label.visibility = 8
                return
            }
            "homeView", "longPressDialog" -> return
            "oblaLioContentViewNew" -> {
                // A 48 dp round location button at the right, 16 dp from the end, raised to the
                // shadow elevation.
                val locationLayout = RelativeLayout(context)
                locationLayout.background = context.getDrawable(R.drawable.shape_round_48)
                locationLayout.gravity = 17
                val layoutSize = (48 * screenDensity).toInt()
                val locationParams = RelativeLayout.LayoutParams(layoutSize, layoutSize)
                locationParams.marginEnd = (16 * screenDensity).toInt()
                // The label needs an id to serve as an anchor; one is generated only when it has
                // none (-1, View.NO_ID).
                if (label.id == -1) {
                    label.id = View.generateViewId()
                }
                // The label was made visible earlier in this method, and only the
                // MapLocationPanelView branch hides it. So here the button always goes above the
                // label (rule 2).
                if (label.visibility == 0) {
                    locationParams.addRule(2, label.id)
                } else {
                    locationParams.addRule(12)
                }
                locationParams.addRule(11)
                locationLayout.layoutParams = locationParams
                locationLayout.elevation = context.resources.getDimension(R.dimen.Shadow_normal)
                locationLayout.translationZ = context.resources.getDimension(R.dimen.Shadow_normal)
                locationLayout.contentDescription =
                    context.getString(R.string.general_location) + context.getString(R.string.talkback_button)
                val locationIcon = ImageView(context)
                val iconSize = (36 * screenDensity).toInt()
                locationIcon.layoutParams = RelativeLayout.LayoutParams(iconSize, iconSize)
                locationIcon.setImageDrawable(
                    UiHelper.getTintedDrawable(context, R.drawable.current_location_v2, 1, 36, 36, "COLOR_TD_BRAND_SEC")
                )
                locationIcon.importantForAccessibility = 2
                locationLayout.addView(locationIcon)
                locationLayout.id = View.generateViewId()
                mainLayout.addView(locationLayout, -2)
                val listener = mapClickListener
                // mapClickListener, when set, replaces the default MapButtonClickListener(this,
                // 1).
                if (listener != null) {
                    locationLayout.setOnClickListener(listener)
                    return
                }
                locationLayout.setOnClickListener(MapButtonClickListener(this, 1))
                return
            }
            "routeSearchView" -> {
                if (!Main.hideRouteSearchCompass) {
                    addCompassButton()
                }
                return
            }
        }
        addCompassButton()
    }

    /**
     * Runs WeatherUpdateJob inside a coroutine on the caller's scope, so the job's lifetime and
     * dispatcher are the caller's.
     */
    fun updateWeather(context: MainActivity, scope: CoroutineScope, weatherView: LinearLayout) {
        scope.launch {
            WeatherUpdateJob(this@MapOverlayController, context, weatherView).run()
        }
    }

    /**
     * Each layer is set to mapZoom before all of them are appended to the map view; adding the
     * same layer twice is not checked here.
     */
    fun addMarkerLists(markerLists: ArrayList<Overlay>) {
        for (markerList in markerLists) {
            markerList.updateZoom(mapZoom)
        }
        mapView.markers.addAll(markerLists)
    }

    /**
     * Builds the compass button once; later calls only make it visible again and keep its
     * listener. Its layout uses layerIconParams, so addViewWithRules and removeView move it.
     */
    fun addCompassButton() {
        if (::switchDirectionImageBtn.isInitialized) {
            switchDirectionImageBtn.visibility = 0
            return
        }
        val icons = compassIcons
        icons[false] = R.drawable.compass
        icons[true] = R.drawable.direction_mode
        layerIconLayout = RelativeLayout(context)
        layerIconLayout.layoutParams = layerIconParams
        val blurView = ImageView(context)
        val blurSize = (35 * density).toInt()
        blurView.layoutParams = LinearLayout.LayoutParams(blurSize, blurSize)
        blurView.setImageResource(R.drawable.blur_circle)

        switchDirectionImageBtn = ImageView(context)
        switchDirectionImageBtn.setImageResource(icons[false]!!)
        val buttonSize = (28 * density).toInt()
        val switchDirectionImageBtnParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
        switchDirectionImageBtnParams.addRule(13)
        switchDirectionImageBtn.layoutParams = switchDirectionImageBtnParams
        switchDirectionImageBtn.setImageResource(icons[false]!!)
        switchDirectionImageBtn.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        layerIconLayout.addView(blurView)
        layerIconLayout.addView(switchDirectionImageBtn)
        layerIconLayout.contentDescription =
            context.getString(R.string.general_location) + context.getString(R.string.talkback_button)
        // The blur circle and the button both sit in layerIconLayout. The layout carries the
        // talkback text, while the button itself is hidden from accessibility.
        mainLayout.addView(layerIconLayout, -2)

        // mapClickListener takes precedence; otherwise taps go to MapButtonClickListener(this, 0).
        val listener = mapClickListener
        if (listener != null) {
            switchDirectionImageBtn.setOnClickListener(listener)
        } else {
            switchDirectionImageBtn.setOnClickListener(MapButtonClickListener(this, 0))
        }
    }

    /**
     * Builds the bottom expand handle once; later calls only show it again and ignore the new
     * state and touch listener. It throws when the inflated layout lacks either required child.
     */
    fun addExpandView(state: Int, onTouchListener: View.OnTouchListener) {
        if (::expandView.isInitialized) {
            expandView.root!!.visibility = 0
            return
        }
        val view = layoutInflater.inflate(R.layout.expand_arrow_view, null, false)
        // Tracks the missing id: first the arrow id, switched to the line id once the arrow is
        // found, so the exception below names the view that was not found.
        var missingId = R.id.expand_arrow_img_view
        val arrowView = ViewFinder.find(view, R.id.expand_arrow_img_view) as RelativeLayout?
        if (arrowView != null) {
            val root = view as RelativeLayout
            val lineView = ViewFinder.find(view, R.id.expand_line_view) as RelativeLayout?
            if (lineView != null) {
                expandView = ExpandViewBinding(arrowView, root, lineView)
                root.setBackgroundColor(0)
                val scale = context.resources.displayMetrics.density
                val params = RelativeLayout.LayoutParams(-1, (30 * scale).toInt())
                params.addRule(12)
                // A -4 dp bottom margin pushes the 30 dp strip 4 dp past the bottom edge; e.g. -8
                // px at density 2.0.
                params.bottomMargin = (-4 * scale).toInt()
                expandView.root!!.layoutParams = params
                val arrowParams = RelativeLayout.LayoutParams((42 * scale).toInt(), (26 * scale).toInt())
                arrowParams.addRule(13)
                expandView.expandArrowImgView.layoutParams = arrowParams
                val color = UiHelper.getThemeColor(context, 66)
                UiHelper.setDrawableColor(expandDrawable, color)
                UiHelper.setBackgroundDrawable(context, expandView.expandArrowImgView, expandDrawable)
                // setDragHandlerState picks the handle image from state before the handle is
                // attached to the arrow.
                setDragHandlerState(state)
                val handlerParams = RelativeLayout.LayoutParams((28 * scale).toInt(), (20 * scale).toInt())
                handlerParams.addRule(13)
                dragHandler.layoutParams = handlerParams
                expandView.expandArrowImgView.addView(dragHandler)
                val lineParams = RelativeLayout.LayoutParams(-1, (10 * scale).toInt())
                lineParams.addRule(12)
                expandView.expandLineView.layoutParams = lineParams
                expandView.root!!.importantForAccessibility = 2
                // Touches anywhere on the strip go to the caller's listener.
                expandView.root!!.setOnTouchListener(onTouchListener)
                mainLayout.addView(expandView.root, -2)
                return
            }
            missingId = R.id.expand_line_view
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Adds a view to mainLayout with the given params and click listener; an id of 0 leaves the
     * view's id unchanged. A view already in a layout is taken out first, and its parent must be a
     * RelativeLayout or the cast throws ClassCastException.
     */
    fun addView(view: View, layoutParams: RelativeLayout.LayoutParams, onClickListener: View.OnClickListener, id: Int) {
        view.layoutParams = layoutParams
        if (id != 0) {
            view.id = id
        }
        view.setOnClickListener(onClickListener)
        if (view.parent != null) {
            (view.parent as RelativeLayout).removeView(view)
        }
        mainLayout.addView(view, -2)
    }

    // Each position is (side bits, anchor id): bit 1 top, 2 left, 4 bottom, 8 right.
    // An anchor of 0 aligns to the parent, -1 anchors to the compass button.
    fun addViewWithRules(
        view: View,
        margin: Array<Int>,
        position: List<Pair<Int, Int>>,
        onClickListener: View.OnClickListener
    ) {
        // Every view placed this way gets full width (-1) and wrap-content height (-2).
        val params = RelativeLayout.LayoutParams(-1, -2)
        for ((rule, anchor) in position) {
            var anchorId = anchor
            // Anchor 0 aligns to the parent: bit 1 is ALIGN_PARENT_TOP (10), 8 is
            // ALIGN_PARENT_RIGHT (11), 4 is ALIGN_PARENT_BOTTOM (12) and 2 is ALIGN_PARENT_LEFT
            // (9).
            if (anchorId == 0) {
                if ((rule and 1) == 1) {
                    params.addRule(10)
                }
                if ((rule and 8) == 8) {
                    params.addRule(11)
                }
                if ((rule and 4) == 4) {
                    params.addRule(12)
                    // A bottom view lifts the four shared button params above itself (rule 2 on
                    // view.id), unless the side bits are exactly 6, bottom plus left; removeView
                    // undoes this. The view's id must be set before this call for the anchor to
                    // match.
                    if (rule != 6) {
                        // Move the bottom-aligned map buttons above the new view
                        layerIconParams.removeRule(12)
                        layerIconParams.addRule(2, view.id)
                        labelParams.removeRule(12)
                        labelParams.addRule(2, view.id)
                        mapLayerButtonParams.removeRule(12)
                        mapLayerButtonParams.addRule(2, view.id)
                        compassParams.removeRule(12)
                        compassParams.addRule(2, view.id)
                    }
                }
                if ((rule and 2) == 2) {
                    params.addRule(9)
                }
                continue
            }
            // -1 stands for the compass button's id. The button must already exist, because
            // switchDirectionImageBtn is lateinit.
            if (anchorId == -1) {
                anchorId = switchDirectionImageBtn.id
            }
            // Other anchors place the view beside that view: bit 1 is ABOVE (2), 8 is RIGHT_OF
            // (1), 4 is BELOW (3) and 2 is LEFT_OF (0).
            if ((rule and 1) == 1) {
                params.addRule(2, anchorId)
            }
            if ((rule and 8) == 8) {
                params.addRule(1, anchorId)
            }
            if ((rule and 4) == 4) {
                params.addRule(3, anchorId)
            }
            if ((rule and 2) == 2) {
                params.addRule(0, anchorId)
            }
        }
        val scale = screenDensity
        // Margins are in dp and follow the CSS-style count of values. One value sets all sides;
        // two set vertical then horizontal; three set top, horizontal and bottom; four set top,
        // right, bottom and left. E.g. [8, 16] at density 2.0 gives 16 px top and bottom and 32 px
        // left and right.
        when (margin.size) {
            1 -> {
                val all = (margin[0] * scale).toInt()
                params.topMargin = all
                params.rightMargin = all
                params.bottomMargin = all
                params.leftMargin = all
            }
            2 -> {
                val vertical = (margin[0] * scale).toInt()
                val horizontal = (margin[1] * scale).toInt()
                params.topMargin = vertical
                params.rightMargin = horizontal
                params.bottomMargin = vertical
                params.leftMargin = horizontal
            }
            3 -> {
                val horizontal = (margin[1] * scale).toInt()
                params.topMargin = (margin[0] * scale).toInt()
                params.rightMargin = horizontal
                params.bottomMargin = (margin[2] * scale).toInt()
                params.leftMargin = horizontal
            }
            4 -> {
                params.topMargin = (margin[0] * scale).toInt()
                params.rightMargin = (margin[1] * scale).toInt()
                params.bottomMargin = (margin[2] * scale).toInt()
                params.leftMargin = (margin[3] * scale).toInt()
            }
            else -> {
                params.topMargin = 0
                params.rightMargin = 0
                params.bottomMargin = 0
                params.leftMargin = 0
            }
        }
        // Id 0 keeps the view's own id.
        addView(view, params, onClickListener, 0)
    }

    /**
     * Registers a line layer once per type: a type already present keeps its first layer and the
     * new one is dropped. New types start with lineTypeEnabled false, which focusLine reads as
     * disabled.
     */
    fun addLineList(lineList: LineLayer) {
        UiHelper.log("[line] type: " + lineList.type + " | lines: " + lineList.lines)
        val lines = mapView.lines
        for (existing in lines) {
            if (existing.type == lineList.type) {
                return
            }
        }
        lines.add(lineList)
        mapView.lineTypeEnabled[lineList.type] = false
    }

    /**
     * Builds the map layer button once; later calls only show it again and keep the first
     * listener.
     */
    fun addMapLayerButton(onClickListener: View.OnClickListener) {
        if (::mapLayerImageBtn.isInitialized) {
            mapLayerImageBtn.visibility = 0
            return
        }
        val layerLayout = RelativeLayout(context)
        layerLayout.layoutParams = mapLayerButtonParams
        val blurView = ImageView(context)
        val blurSize = (35 * density).toInt()
        blurView.layoutParams = LinearLayout.LayoutParams(blurSize, blurSize)
        blurView.setImageResource(R.drawable.blur_circle)
        // The blur circle and the layout do not take clicks, so taps reach only mapLayerImageBtn
        // and its listener.
        blurView.isClickable = false

        mapLayerImageBtn = ImageView(context)
        mapLayerImageBtn.setImageResource(R.drawable.map_layer)
        val buttonSize = (28 * density).toInt()
        val mapLayerBtnParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
        mapLayerBtnParams.addRule(13)
        mapLayerImageBtn.layoutParams = mapLayerBtnParams
        mapLayerImageBtn.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        layerLayout.addView(blurView)
        layerLayout.addView(mapLayerImageBtn)
        layerLayout.contentDescription =
            context.getString(R.string.general_layer) + context.getString(R.string.talkback_button)
        layerLayout.isClickable = false
        mainLayout.addView(layerLayout, -2)
        mapLayerImageBtn.setOnClickListener(onClickListener)
    }

    fun addMarkerList(markerList: Overlay) {
        markerList.updateZoom(mapZoom)
        mapView.addMarkerList(markerList)
    }

    /**
     * Re-applies Main.landMapType, then the current language, then flags the style as changed;
     * applyMapType does the same with a type passed in.
     */
    fun updateMapType() {
        mapView.setMapType(Main.landMapType)
        mapView.setLang(language)
        mapView.setMapStyleChanged(true)
        UiHelper.log("[map type] type: " + Main.landMapType)
    }

    /**
     * NAVIGATION straightens the location dot (rotation 0). Any other mode, null included, resets
     * the map rotation to 0 and returns to NORMAL.
     */
    fun setMode(mode: String?) {
        if (mode == "NAVIGATION") {
            navigationMode = "NAVIGATION"
            if (myLocationViews.containsKey(false)) {
                myLocationViews[false]!!.rotation = 0.0f
            }
        } else {
            mapRotationDegree = 0.0f
            mapView.setMapRotationDegree(mapRotationDegree)
            navigationMode = "NORMAL"
        }
    }

    /**
     * Empties the segments, enabled flags and layers, then redraws with invalidate, which belongs
     * on the main thread, unlike invalidateMap's postInvalidate.
     */
    fun clearLines() {
        mapView.lineSegments.clear()
        mapView.lineTypeEnabled.clear()
        mapView.lines.clear()
        mapView.invalidate()
    }

    /**
     * Empties marker positions, types and layers, then redraws at once on the calling thread.
     */
    fun clearMarkers() {
        mapView.markerPositions.clear()
        mapView.markerTypes.clear()
        mapView.markers.clear()
        mapView.invalidate()
    }

    /**
     * Keeps the layers but resets each one and drops marker positions; unlike clearMarkers, it
     * does not redraw.
     */
    fun resetMarkers() {
        mapView.markerPositions.clear()
        for (markerList in mapView.markers) {
            markerList.reset()
        }
    }

    /** Removes every marker list whose type contains the text, e.g. "car park". */
    fun removeMarkersContaining(text: String) {
        // Matches by substring, so text also removes types that merely contain it.
        mapView.markers.removeAll { it.type.contains(text) }
    }

    fun removeMarkers(type: String) {
        // The markers list is copy-on-write, whose iterator cannot remove.
        mapView.markers.removeAll { it.type == type }
    }

    /**
     * Resets every layer whose type contains the text. It iterates a copy under the map view's
     * lock, so changes to the list do not disturb the loop.
     */
    fun resetMarkersOfType(type: String) {
        val view = mapView
        synchronized(view) {
            for (markerList in view.markers.toList()) {
                if (markerList.type.indexOf(type) >= 0) {
                    markerList.reset()
                }
            }
        }
    }

    /**
     * Starts a new thread for each call with BackClickListener, so the overlay reload runs off the
     * calling thread; nothing here waits for it.
     */
    fun dialogDismissGetOverlays(map: MapOverlayController, fromView: String) {
        Thread(BackClickListener(this, map, fromView, 6)).start()
    }

    fun drawLine(type: String, isDraw: Boolean) {
        UiHelper.log("[line] drawLine type: $type | isDraw: $isDraw")
        mapView.drawLine(type, isDraw)
    }

    fun setMarkersVisible(type: String, visible: Boolean) {
        mapView.setMarkersVisible(type, visible)
    }

    /**
     * States other than 0, 1 and 2 leave the current image.
     */
    fun setDragHandlerState(state: Int) {
        when (state) {
            0 -> dragHandler.setImageDrawable(context.getDrawable(R.drawable.drag_handler_up_0))
            1 -> dragHandler.setImageDrawable(context.getDrawable(R.drawable.drag_handler_normal_1))
            2 -> dragHandler.setImageDrawable(context.getDrawable(R.drawable.drag_handler_down_2))
        }
    }

    /**
     * postInvalidate may be called from any thread; the redraw happens on the UI thread.
     */
    fun invalidateMap() {
        mapView.postInvalidate()
    }

    fun requireCarParkMarkerRunnable(): Runnable {
        return carParkMarkerRunnable
    }

    fun addCarParkMarkers(map: MapOverlayController, refresh: Boolean, fromView: String) {
        // The saved centre and zoom are read now, before the launch, so the job uses the values as
        // of this call even if they change meanwhile.
        val latitude = MainActivity.savedLatitude
        val longitude = MainActivity.savedLongitude
        val zoom = MainActivity.savedZoom
        val context = mainActivity
        MapLayerController.scope.launch {
            // The home map's stops of the ride layers switched on (getNearbyStop2), then its driving layers,
            // which ask for the car parks while their switch is on; the on-street page's driving layers
            // alone, which ask for its meters.
            if (fromView == "homeView" || fromView == "onStreetParkingView") app.map.overlays.MarkerVisibilityUpdater(fromView, context, map, latitude, longitude, refresh, zoom).update()
            else MapLayerController.loadCarParkMarkers(fromView, context, map, latitude, longitude, refresh, zoom)
        }
    }

    fun requireOnStreetParkMarkerRunnable(): Runnable {
        return onStreetParkMarkerRunnable
    }

    fun addOnStreetParkMarkers(map: MapOverlayController, fromView: String = "") {
        val context = mainActivity
        MapLayerController.scope.launch {
            // The queued refresh is removed before loading, and startRefresh runs after it, so the
            // previous refresh does not fire alongside the new cycle.
            val refreshRunnable = MapLayerController.refreshRunnable
            if (refreshRunnable != null) {
                MapLayerController.handler.removeCallbacks(refreshRunnable)
            }
            MapLayerController.loadOnStreetParkMarkers(context, map, fromView)
            MapLayerController.startRefresh(context, map)
        }
    }

    // The same members under the names other callers use
    var isLoaded: Boolean
        get() = initialized
        set(value) { initialized = value }
    /**
     * These wrappers add no behaviour and forward their arguments unchanged, so a change to a
     * target method changes every alias of it.
     */
    fun setLayerVisible(type: String, visible: Boolean) = setMarkersVisible(type, visible)
    fun setLineVisible(type: String, visible: Boolean) = drawLine(type, visible)
    fun addOverlay(markerList: Overlay) = addMarkerList(markerList)
    fun addMarkers(markerLists: ArrayList<Overlay>) = addMarkerLists(markerLists)
    fun addLine(lineList: LineLayer) = addLineList(lineList)
    fun removeMarkersByType(type: String) = removeMarkers(type)
    fun setTopMarkerTypes(markerTopTypes: List<Array<out String?>?>) = setMarkerTopTypes(markerTopTypes)
    fun clearOverlayMarkers() = clearMarkers()
    /**
     * Clears markers and then lines; each step redraws on its own.
     */
    fun clearAllOverlays() {
        clearMarkers()
        clearLines()
    }
    /**
     * Like getMapLayout and getMapView, returns mainLayout with its MATCH_PARENT params reset, not
     * the MwyMapView.
     */
    @JvmName("requireMainLayout") fun getMainLayout(): SensorLayout = getFullSizeLayout()
    fun setupMapView(fromView: String) = createView(fromView)
    fun addViewToMain(view: View, layoutParams: RelativeLayout.LayoutParams, onClickListener: View.OnClickListener, id: Int) =
        addView(view, layoutParams, onClickListener, id)
    fun removeFromMain(view: View) = removeView(view)
    fun updateOverlays(map: MapOverlayController, zoom: Int, fromView: String) = resizeOverlays(map, zoom, fromView)
    fun loadMarkersFromServer(map: MapOverlayController, refresh: Boolean, fromView: String) =
        addCarParkMarkers(map, refresh, fromView)
    fun loadWeather(context: MainActivity, scope: CoroutineScope, weatherView: LinearLayout) =
        updateWeather(context, scope, weatherView)
    fun setMapBounds(minLatitude: Double, minLongitude: Double, maxLatitude: Double, maxLongitude: Double) =
        fitBounds(minLatitude, minLongitude, maxLatitude, maxLongitude)
    fun centerMapAtZoom(latitude: Double, longitude: Double, zoom: Int) = moveToZoom(latitude, longitude, zoom)
    fun centerOnLocation() = moveToMyLocation()
    fun updateCurrentLocationView() = updateMyLocationView()
    fun updateLocationError(context: MainActivity) = showErrorMessage(context)
    fun refreshMapSettings() = updateMapType()
    fun updateView2(latitude: Double, longitude: Double, zoom: Int, followLocation: Boolean, fromView: String = "") =
        updateView(latitude, longitude, zoom, followLocation, fromView)
    fun getMapLayout(): SensorLayout = getFullSizeLayout()
    fun getMapView(): SensorLayout = getFullSizeLayout()
    fun centerMap(latitude: Double, longitude: Double) = moveTo(latitude, longitude)
    fun centerOn(latitude: Double, longitude: Double) = moveTo(latitude, longitude)
    fun moveCamera(latitude: Double, longitude: Double, zoom: Int) = moveToZoom(latitude, longitude, zoom)
    fun moveCameraTo(latitude: Double, longitude: Double, zoom: Int) = moveToZoom(latitude, longitude, zoom)
    fun showMapLayerButton(onClickListener: View.OnClickListener) = addMapLayerButton(onClickListener)
    fun updateClickable(fromView: String) = setCenterButtonClickable(fromView)
    fun setDragHandlerIcon(state: Int) = setDragHandlerState(state)
    fun setOverlayVisible(type: String, visible: Boolean) = setMarkersVisible(type, visible)
    fun showOverlay(type: String, visible: Boolean) = setMarkersVisible(type, visible)
    fun setVisible(type: String, visible: Boolean) = setMarkersVisible(type, visible)
    @JvmName("applyNavigationMode") fun setNavigationMode(mode: String?) = setMode(mode)
    var isMapLoaded: Boolean
        get() = initialized
        set(value) { initialized = value }
    /**
     * Writes the same flag as isLoaded and isMapLoaded.
     */
    @JvmName("applyLoaded") fun setLoaded(isLoaded: Boolean) {
        initialized = isLoaded
    }
    fun refresh() = invalidateMap()
    fun removeOverlays() = clearMarkers()
    /**
     * Starts a background thread per call, as dialogDismissGetOverlays does.
     */
    fun refreshOverlaysAsync(map: MapOverlayController, fromView: String) = dialogDismissGetOverlays(map, fromView)
    /** The weather view over the map, placed and then filled. */
    fun showWeatherView(context: MainActivity, scope: CoroutineScope, map: MapOverlayController, weatherView: LinearLayout) =
        setWeather(context, scope, map, weatherView)
    fun addIncidentsOverlay(context: MainActivity, scope: CoroutineScope, map: MapOverlayController, weatherView: LinearLayout) =
        setWeather(context, scope, map, weatherView)
    fun attachIncidentLayer(context: MainActivity, scope: CoroutineScope, map: MapOverlayController, weatherView: LinearLayout) =
        setWeather(context, scope, map, weatherView)
    /**
     * Shares its name with setupMapView(fromView), but places the weather view with the given dp
     * margins instead of building the map.
     */
    fun setupMapView(
        context: MainActivity, scope: CoroutineScope, map: MapOverlayController, weatherView: LinearLayout,
        rightMargin: Int, topMargin: Int
    ) = setWeather(context, scope, map, weatherView, rightMargin, topMargin)
    fun setupIncidentsView(context: MainActivity, scope: CoroutineScope, map: MapOverlayController, weatherView: LinearLayout) =
        setWeather(context, scope, map, weatherView)
    fun addViewWithMargins(view: View, margin: Array<Int>, position: List<Pair<Int, Int>>, onClickListener: View.OnClickListener) =
        addViewWithRules(view, margin, position, onClickListener)
    /** Shows the map in the given tile style (see MwyMapView.setMapType). */
    fun applyMapType(type: Int) {
        // The same steps as updateMapType, with a caller-chosen type; Main.landMapType is not
        // changed.
        mapView.setMapType(type)
        mapView.setLang(language)
        mapView.setMapStyleChanged(true)
    }
    fun applyMapStyle(type: Int) = applyMapType(type)
    fun loadIncidents(context: MainActivity, scope: CoroutineScope, weatherView: LinearLayout) =
        updateWeather(context, scope, weatherView)
    /** The camera follower of the screen showing this map (moves, rest, clicks). */
    var positionListener: LongPressDetector?
        get() = tracker
        set(value) { tracker = value }
    var mapPositionTracker: LongPressDetector?
        get() = tracker
        set(value) { tracker = value }
    var eventListener: LongPressDetector?
        get() = tracker
        set(value) { tracker = value }
    /**
     * Both setters store into tracker, as the three tracker properties above do.
     */
    @JvmName("applyMapPositionTracker") fun setMapPositionTracker(listener: LongPressDetector?) {
        tracker = listener
    }
    fun setPositionTracker(listener: LongPressDetector?) {
        tracker = listener
    }
    /** Told of the lines under a tap that hits no marker. */
    var lineClickListener: LinesCallback? = null
    fun setItemClickListener(listener: LinesCallback?) {
        lineClickListener = listener
    }
    /** Told of each location fix the map receives. */
    var locationListener: ((Location?) -> Unit)? = null

    /** Adds the car park overlays already loaded to this map again, shown as after a load. */
    fun reloadCarParkMarkers(map: MapOverlayController, fromView: String) {
        // Does nothing until vacancy overlays exist; missing car park type overlays count as none.
        // Both sets are passed as fresh mutable copies, with an empty list as the third argument,
        // to a NearbyRouteAdapter built for mapZoom and the given map.
        val vacancyOverlays = CarParkMarkers.vacancyOverlays ?: return
        val typeOverlays = CarParkMarkers.carParkOverlays?.values ?: emptyList()
        NearbyRouteAdapter(mapZoom, map, null)
            .invoke(vacancyOverlays.values.toMutableList(), typeOverlays.toMutableList(), ArrayList())
    }

    // region the screen's own marker tap handler
    /** Told of a tapped marker (its type and the markers under the tap) before the layer controller is. */
    var markerClickListener: ((Any, Any) -> Unit)? = null
    // endregion

    // region what the route detail page asks of its map
    /** Fits the camera to all points of the lines of a layer type (as focusLine does for one line). */
    fun fitToLine(lineType: String, animate: Boolean) {
        // Only the first layer of that type is used, and unlike focusLine it need not be enabled.
        // A missing layer, or one with no points, leaves the camera alone.
        val layer = mapView.lines.firstOrNull { it.type == lineType } ?: return
        val points = layer.lines.flatMap { it.points }
        if (points.isEmpty()) return
        // The extremes come from every point of every line in the layer, shifted by the offsets;
        // fitBounds then applies padding 512. E.g. lines spanning latitudes 22.3 to 22.5 give that
        // range plus latOffset.
        fitBounds(
            points.minOf { it.latitude } + MapTileUtils.latOffset,
            points.minOf { it.longitude } + MapTileUtils.lngOffset,
            points.maxOf { it.latitude } + MapTileUtils.latOffset,
            points.maxOf { it.longitude } + MapTileUtils.lngOffset
        )
    }

    /** A page's marker tap handler: each tap goes to it through markerClickListener. */
    var handlerListener: app.map.listener.MarkerClickListener? = null
        set(value) {
            field = value
            // Adapts the page listener to the two-argument markerClickListener. The casts throw
            // ClassCastException if a tap passes a type that is not a String, or markers that are
            // not a List. Setting null clears both.
            markerClickListener = value?.let { l -> { type: Any, markers: Any -> l.onMarkerTap(type as String, markers as List<*>) } }
        }

    /** The page the map now belongs to (its viewName, as createView sets it). */
    fun setFromView(fromView: String) {
        // Only the name changes; nothing on the map is rebuilt.
        viewName = fromView
    }
    // endregion

    // region the bottom padding and the incident layers
    /** Room kept free under the map (dp), where a panel covers it. */
    fun setBottomPadding(dp: Int) {
        // Converts dp to pixels and keeps the other three paddings; e.g. 100 dp at density 2.5
        // gives 250 px.
        mapView.setPadding(mapView.paddingLeft, mapView.paddingTop, mapView.paddingRight, (dp * context.resources.displayMetrics.density).toInt())
    }
    /** The layers of an incident response under the names it uses. */
    fun addLineLayer(lineList: LineLayer) = addLineList(lineList)
    fun addMarkerLayer(markerList: Overlay) = addMarkerList(markerList)
    /** The layers of these incident markers (named by the markers' types) shown or hidden. */
    fun setMarkersVisible(markers: List<app.map.marker.Marker>, visible: Boolean) {
        // Only IncidentMarker entries count, and each distinct type is switched once however many
        // markers share it.
        markers.filterIsInstance<app.model.IncidentMarker>().map { it.type }.distinct().forEach { setMarkersVisible(it, visible) }
    }
    /** The given marker and line layers drawn and shown, and the camera fitted to the bounds. */
    fun showWithinBounds(minLatitude: Double, minLongitude: Double, maxLatitude: Double, maxLongitude: Double, markerLayers: List<*>, lineLayers: List<*>) {
        // Line layers are registered and switched on before the markers. For a type already
        // registered, the first layer stays, but drawLine is still called for it.
        for (layer in lineLayers) if (layer is LineLayer) {
            addLineList(layer)
            drawLine(layer.type, true)
        }
        for (layer in markerLayers) if (layer is Overlay) {
            addMarkerList(layer)
            setMarkersVisible(layer.type, true)
        }
        // The bounds pass through fitBounds unshifted.
        fitBounds(minLatitude, minLongitude, maxLatitude, maxLongitude)
    }
    // endregion
    // region the screen told when the map starts or stops following the device's position
    var trackingListener: ((Boolean) -> Unit)? = null
    @JvmName("applyTrackingListener") fun setTrackingListener(listener: ((Boolean) -> Unit)?) {
        trackingListener = listener
    }
    /**
     * The page's location source: told of each location fix the map receives (locationListener),
     * as its latitude and longitude, when it takes two values (MapEventLambda 1,
     * LocationSourceDispatcher); inferred from the cycling, taxi and on-street parking pages.
     */
    var locationSource: Any? = null
        set(value) {
            field = value
            val handler = value as? (Any, Any) -> Unit
            // Because argument types are erased, the cast checks only that the value is a
            // two-argument function. A value that is not one sets locationListener to null, and
            // null fixes are not forwarded.
            locationListener = handler?.let { h -> { loc: Location? -> if (loc != null) h(loc.latitude, loc.longitude) } }
        }
    @JvmName("applyLocationSource") fun setLocationSource(source: Any?) { locationSource = source }
    fun setLocationTracker(source: Any?) { locationSource = source }

    /**
     * Takes the route drawn by setRoute off the map from point [from] on (0: the whole route) and
     * redraws; inferred from the route detail page's reset (RouteActionListener 5).
     */
    fun clearRoutes(from: Int) {
        // Removes points from the end until from of them remain. E.g. 10 points with from 4 leaves
        // the first 4; from at or above the size changes nothing. postInvalidate then redraws from
        // any thread.
        while (mapView.routePoints.size > from) mapView.routePoints.removeAt(mapView.routePoints.size - 1)
        mapView.postInvalidate()
    }

    /**
     * Moves the map to the district Main.currentRegion picks (0 all, 1 HK Island, 2 Kowloon, 3 New
     * Territories; MapConstants). The app holds a place for the whole territory only (the default
     * centre at zoom 10, as createView uses), so region 0 moves there and the others leave the map
     * where it is; inferred from the home page's reload.
     */
    fun moveToDistrict(region: Int) {
        if (region == 0) moveToZoom(22.297897, 114.172774, 10)
    }

    /** The map's overlay controller, as the route search panel names it: this map. */
    val overlayController: MapOverlayController get() = this

    /** A page's location source handed over with its owner (PairHolder: b the page, c the source). */
    fun registerLocationSource(holder: com.google.android.gms.internal.measurement.PairHolder) { locationSource = holder.c }

    /** The map view's size in pixels (width, height), as the route search panel fits its layers to it. */
    fun getMapSize(): Pair<Int, Int> = Pair(mapView.width, mapView.height)

    /**
     * Adds and shows the given marker and line layers and fits the camera to all their points,
     * with the padding in world units (as MwyMapView.fitBounds takes it); inferred from the route
     * search panel's drive, walk and cycling result maps (MapDrawLambda).
     */
    fun showMarkers(markerLayers: List<*>, lineLayers: List<*>, padding: Int) {
        // Registers and shows each layer as showWithinBounds does, gathering every line point and
        // marker position. When there are none, the layers stay added but the camera does not
        // move. Otherwise the box gets the MapTileUtils offsets, and fitBounds uses the caller's
        // padding.
        val points = ArrayList<Pair<Double, Double>>()
        for (layer in lineLayers) if (layer is LineLayer) {
            addLineList(layer)
            drawLine(layer.type, true)
            for (line in layer.lines) for (p in line.points) points.add(Pair(p.latitude, p.longitude))
        }
        for (layer in markerLayers) if (layer is Overlay) {
            addMarkerList(layer)
            setMarkersVisible(layer.type, true)
            for (m in layer.markers) points.add(Pair(m.latitude, m.longitude))
        }
        if (points.isEmpty()) return
        mapView.initialized = true
        mapView.minLatitude = points.minOf { it.first } + MapTileUtils.latOffset
        mapView.minLongitude = points.minOf { it.second } + MapTileUtils.lngOffset
        mapView.maxLatitude = points.maxOf { it.first } + MapTileUtils.latOffset
        mapView.maxLongitude = points.maxOf { it.second } + MapTileUtils.lngOffset
        mapView.fitBounds(padding)
    }

    /** The route search map's route mode ("RIDE", "WALKING", ...): its page's transport menu. */
    fun setRouteMode(mode: String) = mainActivity.routeSearchView.setRouteMenu(mode)
    // endregion
    // region what the POI map page (webcast.ResponseHandler 28) and the nearby car park page ask
    /** Whether the map follows the user's location (followLocation); the POI map turns it off. */
    var myLocationEnabled: Boolean
        get() = followLocation
        set(value) { followLocation = value }

    /** Told once initialize has built the map (the POI page centres it on the POI then). */
    var onMapReadyListener: (() -> Unit)? = null
    @JvmName("applyOnMapReadyListener") fun setOnMapReadyListener(listener: () -> Unit) {
        onMapReadyListener = listener
    }

    /**
     * Builds [map]'s view for [fromView] as the other pages do (updateView), at the shared map
     * centre, where the POI page puts the POI just before, and the shared zoom, following the
     * user's location only while myLocationEnabled; with [notifyReady] the ready listener is told
     * afterwards. Inferred from the caller (map, true, "POIMapView") and setOnMapReadyListener.
     */
    fun initialize(map: MapOverlayController, notifyReady: Boolean, fromView: String) {
        // Works on map, not on this controller. The centre and zoom come from MainActivity's
        // shared POI values at the moment of the call.
        map.updateView(MainActivity.poiLat, MainActivity.poiLon, MainActivity.mapZoom, map.myLocationEnabled, fromView)
        // The ready listener runs after updateView has rebuilt the view, and only when notifyReady
        // is true.
        if (notifyReady) map.onMapReadyListener?.invoke()
    }

    /**
     * Shows every marker layer whose type contains [text] (JobLambda 19: the nearby car park page's
     * "car park" layers); matched by substring, as removeMarkersContaining matches.
     */
    fun selectLayer(text: String) {
        // Iterates a copy of the marker list and only shows layers; none are hidden, so layers
        // shown before stay shown.
        for (layer in mapView.markers.toList()) {
            if (layer.type.contains(text)) setMarkersVisible(layer.type, true)
        }
    }
    // endregion
}
