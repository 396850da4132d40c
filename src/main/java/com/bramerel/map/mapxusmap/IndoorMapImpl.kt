package com.bramerel.map.mapxusmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.Insets
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.Property
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelUiSettings
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider

/**
 * The indoor map over a Mapbox map: selection of venues, buildings and floors (through the
 * selector), the events of its listeners, point annotations in a symbol layer of their own, and
 * the user's location from the location provider, which the camera follows in follow modes.
 */
class IndoorMapImpl(
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    private val mapCallbacks: MapCallbacks,
    private val provider: MapViewProvider,
    private val selector: IndoorBuildingSelector,
    private val mapState: BramerelMapState,
    private val layerManager: IndoorLayerManager,
    private val dispatcher: MapEventDispatcher,
) : IBramerelMap {
    override val bramerelUiSettings = BramerelUiSettings()
    override val buildings: Map<String, IndoorBuilding> get() = mapState.buildings
    override val selectedBuildingId: String? get() = mapState.selectedBuilding?.buildingId
    override val selectedFloor: FloorInfo? get() = mapState.selectedFloor

    private var symbolManager: SymbolManager? = null
    private var locationProvider: IndoorLocationProvider? = null
    private var lastLocation: IndoorLocation? = null
    private var lastDispatchedBuilding: IndoorBuilding? = null
    private var nextAnnotationId = -1L

    private val locationListener = object : IndoorLocationProvider.IndoorLocationProviderListener {
        override fun onIndoorLocationChange(indoorLocation: IndoorLocation) {
            lastLocation = indoorLocation
            if (followUserMode != 0) moveToLocation(indoorLocation)
        }
    }

    override var followUserMode: Int = 0
        set(value) {
            if (field == value) return
            field = value
            if (value != 0) lastLocation?.let { moveToLocation(it) }
            dispatcher.dispatchFollowUserModeChange(value)
        }

    private fun moveToLocation(location: IndoorLocation) {
        mapboxMap.easeCamera(
            CameraUpdateFactory.newLatLng(com.mapbox.mapboxsdk.geometry.LatLng(location.latitude, location.longitude))
        )
    }

    override fun selectVenueById(venueId: String, zoomMode: Int, edgeInsets: Insets?) {
        val building = mapState.venues[venueId]?.buildings?.firstOrNull()
            ?: mapState.buildings.values.firstOrNull { it.venueId == venueId }
            ?: return
        selectBuildingById(building.buildingId, zoomMode, edgeInsets)
    }

    override fun selectBuildingById(buildingId: String, zoomMode: Int, edgeInsets: Insets?) {
        val building = mapState.buildings[buildingId] ?: return
        if (building.buildingId != mapState.selectedBuilding?.buildingId) selector.selectBuilding(building)
    }

    override fun selectFloorById(floorId: String, zoomMode: Int, edgeInsets: Insets?) {
        val building = mapState.buildings.values.firstOrNull { b -> b.floors.orEmpty().any { it.id == floorId } } ?: return
        if (building.buildingId != mapState.selectedBuilding?.buildingId) selector.selectBuilding(building)
        val index = building.floors.orEmpty().indexOfFirst { it.id == floorId }
        if (index >= 0) selector.selectFloor(index)
    }

    override fun setFloorSwitchMode(mode: Int) {
        mapState.switchMode = mode
    }

    override fun setLocationProvider(provider: IndoorLocationProvider) {
        locationProvider?.removeListener(locationListener)
        locationProvider?.let { if (it !== provider && it.isStarted()) it.stop() }
        locationProvider = provider
        provider.addListener(locationListener)
        if (!provider.isStarted()) provider.start()
    }

    override fun addBramerelPointAnnotation(options: BramerelPointAnnotationOptions): BramerelPointAnnotation {
        val position = checkNotNull(options.position) { "a point annotation needs a position" }
        val manager = symbolManager
        val id = manager?.create(
            SymbolOptions()
                .withLatLng(com.mapbox.mapboxsdk.geometry.LatLng(position.latitude, position.longitude))
                .withIconImage(ANNOTATION_IMAGE)
                .withIconAnchor(Property.ICON_ANCHOR_BOTTOM)
        )?.id ?: nextAnnotationId--
        return BramerelPointAnnotation(id, position, options.floorId, manager?.layerId ?: ANNOTATION_LAYER_FALLBACK)
    }

    override fun removeBramerelPointAnnotation(annotation: BramerelPointAnnotation) {
        val manager = symbolManager ?: return
        manager.annotations.get(annotation.id)?.let { manager.delete(it) }
    }

    override fun addOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) {
        dispatcher.floorListeners.addIfAbsent(listener)
    }

    override fun removeOnFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) {
        dispatcher.floorListeners.remove(listener)
    }

    override fun addOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) {
        dispatcher.buildingListeners.addIfAbsent(listener)
    }

    override fun removeOnBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) {
        dispatcher.buildingListeners.remove(listener)
    }

    override fun addOnIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener) {
        dispatcher.poiClickListeners.addIfAbsent(listener)
    }

    override fun removeOnIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener) {
        dispatcher.poiClickListeners.remove(listener)
    }

    override fun addOnMapClickedListener(listener: BramerelMap.OnMapClickedListener) {
        dispatcher.mapClickListeners.addIfAbsent(listener)
    }

    override fun removeOnMapClickedListener(listener: BramerelMap.OnMapClickedListener) {
        dispatcher.mapClickListeners.remove(listener)
    }

    override fun addOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        dispatcher.followUserModeListeners.addIfAbsent(listener)
    }

    override fun onResume() {
        locationProvider?.let { if (!it.isStarted()) it.start() }
    }

    override fun onPause() {
        locationProvider?.let { if (it.isStarted()) it.stop() }
    }

    /** Tells the listeners the selection now on show: the building when it changed, then the floor. */
    fun refresh() {
        val building = mapState.selectedBuilding
        if (building?.buildingId != lastDispatchedBuilding?.buildingId) {
            lastDispatchedBuilding = building
            dispatcher.dispatchBuildingChange(building)
        }
        val venue = building?.let { mapState.venues[it.venueId] }
        dispatcher.dispatchFloorChange(venue, building, mapState.selectedFloor)
    }

    /** A new style: the annotation layer is made again in it. */
    fun onStyleReady() {
        mapboxMap.getStyle { style ->
            style.addImage(ANNOTATION_IMAGE, annotationImage())
            symbolManager = SymbolManager(mapView, mapboxMap, style).apply {
                iconAllowOverlap = true
                iconIgnorePlacement = true
            }
            mapCallbacks.mapController?.refresh()
        }
    }

    fun onDestroy() {
        symbolManager?.onDestroy()
        symbolManager = null
    }

    private fun annotationImage(): Bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawCircle(24f, 24f, 24f, paint)
        paint.color = Color.parseColor("#E5484D")
        canvas.drawCircle(24f, 24f, 18f, paint)
    }

    private companion object {
        const val ANNOTATION_IMAGE = "bramerel-point-annotation"
        const val ANNOTATION_LAYER_FALLBACK = "bramerel-point-annotation-layer"
    }
}
