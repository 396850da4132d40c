/*
 * Connects a Mapbox MapView to the MapViewProvider API and drives its indoor map features. When
 * getMapAsync delivers the MapboxMap, setupMap builds the indoor helpers, which all share
 * mapState, and the initial style is then loaded. mapClickListener forwards map clicks to the
 * event dispatcher and building picks to the selector. The selector reports back through
 * indoorStateListener, which tracks the current and previous building state and drives floor
 * selection and the layer manager. Ready callbacks are queued and fired on the first finished
 * style load, and callers that arrive later are answered at once.
 */
package com.bramerel.map.mapxusmap.impl

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import com.mapbox.mapboxsdk.MapStrictMode
import com.mapbox.mapboxsdk.log.Logger
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.MapboxMapOptions
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.OnImplementBramerelMapReadyCallback
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.BuildingSwitcher
import com.bramerel.map.mapxusmap.IndoorBuildingSelector
import com.bramerel.map.mapxusmap.IndoorBuildingState
import com.bramerel.map.mapxusmap.IndoorLayerManager
import com.bramerel.map.mapxusmap.IndoorLocationProvider
import com.bramerel.map.mapxusmap.IndoorMapImpl
import com.bramerel.map.mapxusmap.IndoorStateListener
import com.bramerel.map.mapxusmap.MapCallbacks
import com.bramerel.map.mapxusmap.MapClickListener
import com.bramerel.map.mapxusmap.MapController
import com.bramerel.map.mapxusmap.MapEventDispatcher
import com.bramerel.map.mapxusmap.MapLocalization
import com.bramerel.map.mapxusmap.MapOptionsApplier
import com.bramerel.map.mapxusmap.MapStyleResolver
import com.bramerel.map.mapxusmap.MapViewSettings
import com.bramerel.map.mapxusmap.model.BramerelMapState
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.ReplaceWith

class MapboxMapViewProvider @JvmOverloads constructor(
    private val mContext: Context,
    private val mapboxMapview: MapView,
    private val bramerelMapOptions: BramerelMapOptions = BramerelMapOptions()
) : MapViewProvider() {

    /**
     * Assigned only inside the getMapAsync callback, so loadStyle checks isInitialized before
     * touching it.
     */
    private lateinit var mapboxMap: MapboxMap
    /**
     * Created in setupMap, so setLanguage silently ignores calls made before the map is ready.
     */
    private lateinit var bramerelMapLocalization: MapLocalization

    private var indoorMap: IndoorMapImpl? = null
    /**
     * Holds the selected building together with its selected floor name, and is null while no
     * building is selected.
     */
    private var indoorBuildingState: IndoorBuildingState? = null
    /**
     * Keeps the last non-null building even after the selection is cleared, so onBuildingsChanged
     * can still restore its remembered floor.
     */
    private var currentIndoorBuilding: IndoorBuilding? = null
    private lateinit var selector: IndoorBuildingSelector

    private var indoorLocation: IndoorLocationProvider? = null
    /**
     * Holds the state object that was current before the latest onBuildingSelected, which is used
     * to tell whether a floor pick actually changed anything.
     */
    private var lastIndoorBuildingState: IndoorBuildingState? = null
    private var mapController: MapController? = null
    private var buildingSwitcher: BuildingSwitcher? = null
    /**
     * CopyOnWriteArrayList lets notifyMapReady iterate while other code adds callbacks, without a
     * ConcurrentModificationException.
     */
    private val mapReadyCallbacks = CopyOnWriteArrayList<OnImplementBramerelMapReadyCallback>()
    private val mapEventDispatcher = MapEventDispatcher()
    private val indoorLayerManager = IndoorLayerManager()
    private val mapState = BramerelMapState()
    /**
     * Becomes true on the first finished style load and is never reset afterwards except by
     * setupMap, so ready callbacks fire only once.
     */
    private val styleLoaded = AtomicBoolean(false)

    private val indoorStateListener = object : IndoorStateListener {
        override fun onFloorSelected(position: Int) {
            if (indoorBuildingState?.building?.floorNames == null) return
            val indoorBuilding = indoorBuildingState?.building!!
            // The previous floor and building are read before the next lines overwrite
            // lastIndoorBuildingState.floorName; otherwise the unchanged check below would always
            // pass.
            val lastFloorCode = lastIndoorBuildingState?.floorName
            val lastIndoorBuildingId =
                lastIndoorBuildingState?.building?.buildingId
            val newFloorCode = try {
                indoorBuilding.floorNames[position]
            } catch (e: ArrayIndexOutOfBoundsException) {
                indoorBuilding.floorNames.last()
            }
            indoorBuildingState?.floorName = newFloorCode
            lastIndoorBuildingState?.floorName = newFloorCode
            val foundFloorInfo = indoorBuilding.floors?.find { it.code == newFloorCode }
            // The controller is told about the floor even when nothing changed; only the state,
            // refresh and layer updates below are skipped in that case.
            selectIndoorFloor(
                indoorBuilding.venueId,
                indoorBuilding.buildingId,
                foundFloorInfo
            )
            // For example, with the last state at building X, floor "1F" and a new pick of "1F" in
            // X, the method returns here.
            if (lastIndoorBuildingId == indoorBuilding.buildingId && lastFloorCode == newFloorCode) {
                return
            }
            mapState.selectedFloor = foundFloorInfo
            indoorMap?.refresh()
            // The venue may be absent from mapState.venues and is passed on as null.
            val venue = mapState.venues[indoorBuilding.venueId]
            if (foundFloorInfo != null) {
                indoorLayerManager.showFloor(venue, indoorBuilding, foundFloorInfo)
                indoorLayerManager.showFloorOutline(venue, indoorBuilding, foundFloorInfo)
            }
        }

        override fun onBuildingSelected(indoorBuilding: IndoorBuilding?) {
            // The old state is saved first so the id comparison below and later floor picks can
            // see what was selected before.
            lastIndoorBuildingState = indoorBuildingState
            if (indoorBuilding == null) {
                indoorBuildingState = null
            } else {
                indoorBuildingState = IndoorBuildingState(indoorBuilding)
                currentIndoorBuilding = indoorBuilding
            }
            // A new state object is created even when the same building is reselected, so the
            // comparison uses building ids: reselecting X leaves the layers untouched.
            if (lastIndoorBuildingState?.building?.buildingId != indoorBuildingState?.building?.buildingId) {
                indoorLayerManager.updateBuilding(indoorBuilding)
            }
        }

        override fun onBuildingsChanged(buildings: List<IndoorBuilding>?) {
            // switch mode 101 keeps the selected floor per venue, the others per building
            if (!mapState.isSwitchingEnabled() || mapState.switchMode == 101) {
                val indoor = currentIndoorBuilding
                if (indoor != null) {
                    // The remembered floor is stored as a string and matched against each floor's
                    // ordinal, so a stored "2" selects the floor with ordinal 2; if nothing
                    // matches, a null floor is sent.
                    val floorIndex = if (mapState.switchMode == 101) {
                        mapState.venueFloorMap[indoor.venueId]
                    } else {
                        mapState.buildingFloorMap[indoor.buildingId]
                    }
                    val foundFloorInfo = indoor.floors?.find { it.ordinal.toString() == floorIndex }
                    selectIndoorFloor(indoor.venueId, indoor.buildingId, foundFloorInfo)
                } else {
                    selectIndoorFloor("", "", null)
                }
            }
            // The layer manager receives the building list whatever the switch mode is.
            indoorLayerManager.updateBuildings(buildings)
        }

        override fun onIndoorBuildingChanged(indoorBuilding: IndoorBuilding) {
            buildingSwitcher?.onBuildingChanged(indoorBuilding)
        }
    }

    /**
     * Handed to BuildingSwitcher in setupMap after the selector exists, because the building
     * callbacks below call into the lateinit selector.
     */
    private val mapClickListener = object : MapClickListener {
        override fun onVenuesLoaded(venues: Collection<com.bramerel.map.mapxusmap.api.map.model.Venue>?) {
        }

        override fun onIndoorPoiClick(poi: Poi?) {
            mapEventDispatcher.dispatchIndoorPoiClick(poi)
        }

        override fun onMapClick(
            latLng: LatLng,
            floorInfo: FloorInfo?,
            indoorBuilding: IndoorBuilding?,
            venue: com.bramerel.map.mapxusmap.api.map.model.Venue?
        ) {
            mapEventDispatcher.dispatchMapClick(latLng, floorInfo, indoorBuilding, venue)
        }

        override fun onMapLongClick(
            latLng: LatLng,
            floorInfo: FloorInfo?,
            indoorBuilding: IndoorBuilding?,
            venue: com.bramerel.map.mapxusmap.api.map.model.Venue?
        ) {
            mapEventDispatcher.dispatchMapLongClick(latLng, floorInfo, indoorBuilding, venue)
        }

        override fun onIndoorBuildingSelected(indoorBuilding: IndoorBuilding?) {
            selector.selectBuilding(indoorBuilding)
        }

        override fun onMapClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?) {
            mapEventDispatcher.dispatchMapClick(latLng, venueId, buildingId, floorCode)
        }

        override fun onMapLongClick(latLng: LatLng?, venueId: String?, buildingId: String?, floorCode: String?) {
            mapEventDispatcher.dispatchMapLongClick(latLng, venueId, buildingId, floorCode)
        }

        override fun onIndoorBuildingsSelected(indoorBuildings: List<IndoorBuilding>) {
            selector.selectBuildings(indoorBuildings)
        }

        override fun onZoomChanged(zoom: Double) {
            // For example, zooming out to 13.5 while a building is selected clears the selection;
            // below MIN_INDOOR_ZOOM with nothing selected, nothing happens.
            if (zoom < MIN_INDOOR_ZOOM && indoorBuildingState != null) {
                selector.selectBuilding(null)
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this is declared after
     * indoorStateListener and mapClickListener. setupMap uses both, so they must be assigned
     * before it can run.
     */
    init {
        init()
    }

    /**
     * Not effective
     */
    @Deprecated("Not effective", ReplaceWith(""))
    override fun getStyle(): Int? = 0

    override fun init() {
        mapState.isHiddenOutdoor = bramerelMapOptions.isHiddenOutdoor
        // Everything that needs the MapboxMap waits for this callback, and setupMap runs before
        // applyInitialStyle so that the style-load listener and mapController exist before the
        // first style is requested.
        mapboxMapview.getMapAsync { mapboxMap ->
            this.mapboxMap = mapboxMap
            setupMap()
            applyInitialStyle()
        }
    }

    override fun onDestroy() {
        // Helpers that were never created are skipped by the safe calls, so this can run before
        // the map is ready.
        indoorLocation?.destroy()
        indoorMap?.onDestroy()
        mapboxMapview.onDestroy()
        buildingSwitcher?.release()
        mapController?.destroy()
    }

    override fun setBuildingAutoSwitch(open: Boolean) {
        buildingSwitcher?.setAutoSwitch(open)
    }

    override fun setBuildingGestureSwitch(open: Boolean) {
        buildingSwitcher?.setGestureSwitch(open)
    }

    override fun setCustomStyle(customStyle: String) {
        loadStyle(MapStyleResolver.resolve(customStyle, mContext))
    }

    override fun setLanguage(language: String) {
        if (::bramerelMapLocalization.isInitialized) {
            bramerelMapLocalization.localize(language)
        }
    }

    override fun setStyle(style: Int?) {
        // A null style throws NullPointerException here.
        applyStyle(style!!)
    }

    override fun getImplMapAsync(onMapReadyCallback: OnImplementBramerelMapReadyCallback) {
        // The callback is both queued and, if the style has already loaded, called immediately,
        // because the queue fires only on the first load.
        addMapReadyCallback(onMapReadyCallback)
        if (styleLoaded.get()) {
            onMapReadyCallback.onBramerelMapReady(indoorMap)
        }
    }

    private fun applyInitialStyle() {
        // A custom style takes precedence over a numeric style, and 105 is used when neither is
        // given.
        when {
            bramerelMapOptions.customStyle != null ->
                setCustomStyle(bramerelMapOptions.customStyle)

            bramerelMapOptions.style != null ->
                applyStyle(bramerelMapOptions.style)

            // default style
            else -> applyStyle(105)
        }
    }

    /**
     * Runs after each style change, because a new style requires the controller refresh, outdoor
     * visibility and floor selection to be applied again from the stored state.
     */
    private fun refreshIndoorBuilding() {
        mapController?.refresh()
        mapController?.setOutdoorVisibility(mapState.isHiddenOutdoor, true)

        val indoorBuilding = indoorBuildingState?.building
        if (indoorBuilding != null) {
            val floorInfo = indoorBuilding.floors?.find {
                // The floor is matched by the code kept in indoorBuildingState, and a null venue
                // or building id is replaced by an empty string.
                it.code == indoorBuildingState?.floorName
            }
            selectIndoorFloor(
                indoorBuilding.venueId ?: "",
                indoorBuilding.buildingId ?: "",
                floorInfo
            )
        } else {
            selectIndoorFloor("", "", null)
        }
    }

    private fun setupMap() {
        indoorLocation = IndoorLocationProvider(mContext).apply { start() }
        bramerelMapOptions.floorSwitchMode?.let {
            mapState.switchMode = it.toInt()
        }
        mapState.isMaskNonSelectedSite = bramerelMapOptions.isMaskNonSelectedSite

        // The flag is cleared before the style-load listener is registered, so the first load
        // after setup triggers the ready callbacks.
        styleLoaded.set(false)
        val uiSettings = mapboxMap.uiSettings
        uiSettings.isAttributionEnabled = false
        uiSettings.isLogoEnabled = false

        val viewSettings = MapViewSettings(mContext)
        viewSettings.configure(mapboxMapview)

        mapboxMap.setMaxZoomPreference(22.0)
        mapboxMap.setMaxZoomPreference(22.0)

        mapController = MapController(mapboxMap, mapState)

        // Construction order matters: the selector needs indoorStateListener, while MapCallbacks
        // and IndoorMapImpl need both the selector and the controller.
        selector = IndoorBuildingSelector(mContext, mapState, mapboxMapview, indoorStateListener)
        val mapCallbacks = MapCallbacks(selector, viewSettings, mapController)
        indoorMap = IndoorMapImpl(
            mapboxMap,
            mapboxMapview,
            mapCallbacks,
            this,
            selector,
            mapState,
            indoorLayerManager,
            mapEventDispatcher
        )

        MapOptionsApplier(mapboxMap, indoorMap).applyOptions(bramerelMapOptions)

        buildingSwitcher = BuildingSwitcher(mapboxMapview, mapboxMap, mapState, mapClickListener)
            .also { it.start() }
        bramerelMapLocalization = MapLocalization(mapboxMap)

        // This listener runs on every style load; only the first one notifies the ready callbacks,
        // but localization is reapplied each time.
        mapboxMapview.addOnDidFinishLoadingStyleListener {
            if (!styleLoaded.get()) {
                styleLoaded.set(true)
                notifyMapReady(indoorMap)
            }
            //load local language style
            bramerelMapLocalization.localize(null)
        }
    }

    private fun applyStyle(style: Int) {
        loadStyle(MapStyleResolver.resolve(style, mContext))
    }

    private fun addMapReadyCallback(callback: OnImplementBramerelMapReadyCallback) {
        mapReadyCallbacks += callback
    }

    private fun notifyMapReady(bramerelMap: IBramerelMap?) {
        for (callback in mapReadyCallbacks) {
            callback.onBramerelMapReady(bramerelMap)
        }
    }

    private fun loadStyle(styleUrl: String) {
        // The comparison ignores case, so requesting "A.json" while "a.json" is current does
        // nothing. The URL is stored before the map check.
        if (!styleUrl.equals(mapState.styleUrl, ignoreCase = true)) {
            mapState.styleUrl = styleUrl
            if (::mapboxMap.isInitialized) {
                // The controller is notified before setStyle. In the completion, indoor state is
                // reapplied first, then IndoorMapImpl is torn down and readied for the new style.
                mapController?.onStyleChanging()
                mapboxMap.setStyle(styleUrl) {
                    //refresh map
                    refreshIndoorBuilding()
                    indoorMap?.onDestroy()
                    indoorMap?.onStyleReady()
                }
            }
        }
    }

    fun setHiddenOutdoor(isHiddenOutdoor: Boolean) {
        // mapState.isHiddenOutdoor is not changed here, so the next style change reapplies the
        // value stored there through refreshIndoorBuilding.
        mapController?.setOutdoorVisibility(isHiddenOutdoor, false)
    }

    /**
     * This is the single path to the controller for floor changes, used by the state listener and
     * refreshIndoorBuilding; it does nothing before setupMap.
     */
    fun selectIndoorFloor(venueId: String, buildingId: String, floorInfo: FloorInfo?) {
        mapController?.selectFloor(venueId, buildingId, floorInfo)
    }

    private fun appendFallbackFontFamily(mapView: MapView) {
        try {
            // modify mapbox's local font to add helvetica,Arial font
            val f = mapView.javaClass.getDeclaredField("mapboxMapOptions")
            f.isAccessible = true
            val obj = f.get(mapView)
            if (obj != null) {
                val mapboxMapOptions = obj as MapboxMapOptions
                val ideographFontFamily = mapboxMapOptions.localIdeographFontFamily
                if (TextUtils.isEmpty(ideographFontFamily)) {
                    mapboxMapOptions.localIdeographFontFamily(FALLBACK_FONT_FAMILY)
                } else {
                    mapboxMapOptions.localIdeographFontFamily("$ideographFontFamily,$FALLBACK_FONT_FAMILY")
                }
            }
        } catch (e: Exception) {
            // the options stay unchanged if the field can't be read
        }
    }

    private fun getSystemFontFamilies(): List<String?> {
        val systemFontFamilies: MutableList<String?> = ArrayList()
        try {
            val typefaceObject = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
            field.isAccessible = true
            val systemFontMap = field[typefaceObject] as Map<String?, Typeface>
            systemFontFamilies.addAll(systemFontMap.keys)
        } catch (exception: Exception) {
            Logger.e("Mbgl-FontUtils", "Couldn't load fonts from Typeface", exception)
            MapStrictMode.strictModeViolation("Couldn't load fonts from Typeface", exception)
        }
        return systemFontFamilies
    }

    companion object {
        private const val TAG = "MapboxMapViewProvider"
        /**
         * Zoom threshold below which onZoomChanged clears the selected building.
         */
        private const val MIN_INDOOR_ZOOM = 14.0
        private const val FALLBACK_FONT_FAMILY = "helvetica,Arial"
    }

    fun setMaskNonSelectedSite(isMaskNonSelectedSite: Boolean) {
        // Forwards only the flag, with null for the other two arguments;
        // mapState.isMaskNonSelectedSite is set only from the options in setupMap.
        mapController?.setMaskNonSelectedSite(isMaskNonSelectedSite, null, null)
    }
}
