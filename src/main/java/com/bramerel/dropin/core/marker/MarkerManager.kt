/*
 * Shows event and point-of-interest markers on a Mapbox map through two symbol managers, and
 * limits which ones are visible to the indoor floors currently rendered. Callers pass marker lists
 * to updateEventMarkers or updatePoiMarkers. Each of these draws a bitmap per marker, adds it as a
 * style image, stores the marker's fields and its JSON in the symbol data, then creates the
 * symbols. When the map finishes loading or becomes idle, the floors under the whole view are
 * queried and, if they changed, both managers get new floor-id filters. Clicks turn the stored
 * JSON back into a marker for onMarkerClick, and all of this work runs as coroutines on
 * markerScope sharing currentFloors and the image lists.
 */
package com.bramerel.dropin.core.marker

import android.graphics.RectF
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.expressions.Expression
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class MarkerManager(
    private val mapboxMap: MapboxMap,
    internal val mapView: MapView,
    internal val style: Style,
    private val markerScope: CoroutineScope,
    private val onMarkerClick: (marker: DropInMarker) -> Unit = {}) {


    private val gson: Gson by lazy { Gson() }
    // Symbol data lives under the custom_data property, so every filter reads its keys nested
    // inside this object.
    private val dataSection = Expression.get("custom_data")


    // Event markers without a building are always shown
    private val outDoorFilter =
        Expression.eq(Expression.get("bramerel-drop-in-event-marker-is-outdoor", dataSection), true)


    // Ignoring placement keeps other map symbols from hiding event icons, while disallowing
    // overlap drops event icons that collide with each other. The outdoor filter applies until the
    // first floor query.
    private val eventSymbolManager: SymbolManager = SymbolManager(mapView, mapboxMap, style).apply {
        setIconIgnorePlacement(true)
        setIconAllowOverlap(false)
        setTextIgnorePlacement(true)
        setTextAllowOverlap(false)
        setFilter(outDoorFilter)
        addClickListener { handleEventMarkerClick(it) }
    }

    // No filter is set here, so every POI symbol is visible until the first floor change installs
    // one. Overlap is allowed, so POI icons never hide each other.
    private val poiSymbolManager: SymbolManager = SymbolManager(mapView, mapboxMap, style).apply {
        setIconIgnorePlacement(false)
        setIconAllowOverlap(true)
        setTextIgnorePlacement(false)
        setTextAllowOverlap(true)
        addClickListener { handlePoiMarkerClick(it) }
    }

    // Compared as a whole list in updateCurrentFloors, so the filters are rebuilt only when the
    // set of floors in view differs.
    private var currentFloors: List<Feature> = emptyList()
    // Kept so that a new marker list cancels the build still running for the previous list of the
    // same kind.
    private var updateEventMarkerJob: Job? = null
    private var updatePoiMarkerJob: Job? = null

    // The style images added for each kind of marker, removed when its list is replaced.
    private val eventMarkerImages = mutableListOf<String>()
    private val poiMarkerImages = mutableListOf<String>()

    // Both events re-query the floors; the idle event covers camera moves and zooms once rendering
    // settles.
    init {
        mapView.addOnDidFinishLoadingMapListener {
            updateCurrentFloors()
        }

        mapView.addOnDidBecomeIdleListener {
            updateCurrentFloors()
        }
    }


    // Returns true for every click, including symbols whose data lacks the marker JSON, which are
    // silently ignored.
    private fun handleEventMarkerClick(it: Symbol): Boolean {
        it.data?.asJsonObject?.get("bramerel-drop-in-event-marker-marker-json")?.let { jsonElement ->
            onMarkerClick.invoke(gson.fromJson(jsonElement, EventMarker::class.java))
        }
        return true
    }


    private fun handleEventMarkers() {
        // handle filter
        if (mapView.isDestroyed) {
            return
        }

        markerScope.launch {
            // With floor ids "a" and "b" rendered, the filter becomes any(floor == "a", floor ==
            // "b", outdoor), so outdoor markers stay visible alongside the floor matches.
            if (currentFloors.isNotEmpty()) {

                // Show markers on the rendered floors plus the outdoor ones
                val floorIdArrayExpression =
                    currentFloors.map { Expression.eq(Expression.get("bramerel-drop-in-event-marker-floor-id", dataSection), it.getProperty("id").asString) }
                        .toSet()
                        .toTypedArray()
                val expression = Expression.any(*floorIdArrayExpression, outDoorFilter)
                eventSymbolManager.setFilter(expression)
            } else {
                // With no floors in view, only markers flagged outdoor are shown.
                eventSymbolManager.setFilter(outDoorFilter)
            }
        }

    }

    private fun handlePoiMarkerClick(it: Symbol): Boolean {
        it.data?.asJsonObject?.get("bramerel-drop-in-poi-marker-marker-json")?.let { jsonElement ->
            onMarkerClick.invoke(gson.fromJson(jsonElement, PoiMarker::class.java))
        }
        return true
    }


    private fun handlePoiMarkers() {
        // handle filter
        if (mapView.isDestroyed){
            return
        }

        markerScope.launch {
            // Show only markers on the rendered floors
            val floorIdArrayExpression =
                currentFloors.map { Expression.eq(Expression.get("bramerel-drop-in-poi-marker-floor-id", dataSection), it.getProperty("id").asString) }.toSet()
                    .toTypedArray()
            // Unlike the event filter there is no outdoor branch, so a POI is visible only when
            // its floor id matches a rendered floor.
            val expression = Expression.any(*floorIdArrayExpression)
            poiSymbolManager.setFilter(expression)
        }

    }


    private fun updateCurrentFloors() {
        markerScope.launch {
            // Reads the floor features drawn by the level-fill layer anywhere within the view's
            // full bounds.
            val floors = mapboxMap.queryRenderedFeatures(mapViewRectF, "bramerel-level-fill")
            if (currentFloors != floors) {
                currentFloors = floors
                updateMarkersState()
            }
        }
    }

    private fun updateMarkersState() {
        handleEventMarkers()
        handlePoiMarkers()
    }

    // Clears all existing event symbols and their style images first, then builds every marker
    // concurrently and creates the symbols in list order.
    internal fun updateEventMarkers(markers: List<EventMarker>) {
        updateEventMarkerJob?.cancel()
        updateEventMarkerJob = markerScope.launch {
            eventSymbolManager.deleteAll()
            eventMarkerImages.forEach { style.removeImage(it) }
            eventMarkerImages.clear()
            markers.map { marker ->
                // Create marker ui in Image bitmap
                async {
                    val bitmap = marker.drawMarker(mapView.context)
                    // The image id is the bitmap's hash code as text, recorded so the next update
                    // can remove the image from the style.
                    val uuid = bitmap.hashCode().toString()
                    style.addImage(uuid, bitmap)
                    eventMarkerImages.add(uuid)

                    val markerJsonElement = gson.toJsonTree(marker)
                    val dataJsonElement = JsonObject().apply {
                        addProperty("bramerel-drop-in-event-marker-id", marker.eventId)
                        addProperty("bramerel-drop-in-event-marker-building-id", marker.buildingId)
                        addProperty("bramerel-drop-in-event-marker-floor-id", marker.floorId)
                        addProperty("bramerel-drop-in-event-marker-ordinal", marker.ordinal)
                        // The outdoor key is only written for markers without a building; for
                        // others it is absent, so the outdoor filter does not match them.
                        if (marker.buildingId == null) {
                            addProperty("bramerel-drop-in-event-marker-is-outdoor", true)
                        }
                        add("bramerel-drop-in-event-marker-marker-json", markerJsonElement)
                    }

                    val symbolOptions = SymbolOptions()
                        .withLatLng(LatLng(marker.lat, marker.lon))
                        .withIconImage(uuid)
                        .withData(dataJsonElement)
                        .withIconAnchor(marker.anchor)
                    symbolOptions
                }
            }.forEach {
                val symbolOptions = it.await()
                // Awaits each build in order, and once this job is cancelled by a newer list it
                // creates no further symbols.
                if (this.isActive) {
                    eventSymbolManager.create(symbolOptions)
                }
            }
        }
    }


    // Mirrors updateEventMarkers for POIs, but stores no ordinal or outdoor flag, so POI
    // visibility depends on the floor id alone.
    internal fun updatePoiMarkers(markers: List<PoiMarker>) {
        updatePoiMarkerJob?.cancel()
        updatePoiMarkerJob = markerScope.launch {
            poiSymbolManager.deleteAll()
            poiMarkerImages.forEach { style.removeImage(it) }
            poiMarkerImages.clear()
            markers.map { marker ->
                // Create marker ui in Image bitmap
                async {
                    val bitmap = marker.drawMarker(mapView.context)
                    val uuid = bitmap.hashCode().toString()
                    style.addImage(uuid, bitmap)
                    poiMarkerImages.add(uuid)

                    val markerJsonElement = gson.toJsonTree(marker)
                    val dataJsonElement = JsonObject().apply {
                        addProperty("bramerel-drop-in-poi-marker-id", marker.poiId)
                        addProperty("bramerel-drop-in-poi-marker-building-id", marker.buildingId)
                        addProperty("bramerel-drop-in-poi-marker-floor-id", marker.floorId)
                        add("bramerel-drop-in-poi-marker-marker-json", markerJsonElement)
                    }

                    // This SymbolOptions is the async block's result, awaited below in list order.
                    SymbolOptions()
                        .withLatLng(LatLng(marker.lat, marker.lon))
                        .withIconImage(uuid)
                        .withData(dataJsonElement)
                        .withIconAnchor(marker.anchor)

                }
            }.forEach {
                val symbolOptions = it.await()
                if (this.isActive) {
                    poiSymbolManager.create(symbolOptions)
                }
            }
        }

    }


    // The map view's whole area in its own coordinates, read at each query.
    private val mapViewRectF: RectF
        get() = RectF(0f, 0f, mapView.width.toFloat(), mapView.height.toFloat())

}
