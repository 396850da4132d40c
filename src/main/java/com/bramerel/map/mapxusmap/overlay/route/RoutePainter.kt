/*
 * Draws a planned route onto the Mapbox style and keeps it in step with indoor building and floor
 * changes. The constructor registers marker images, clears any old route layers and sets up layers
 * through LayerSourceProvider. paintRouteUsingResult builds a PainterPathDto, and drawOnMap fills
 * the named GeoJSON sources for the route line, connectors, start, end and waypoint markers, and
 * the supplement lines, then adds the layers. After a paint, floor changes and explicit floor
 * switches turn into a "venueId-ordinal" key that changeLayerOpacity uses to tell the current
 * floor's segments from the rest. cleanRoute unregisters both listeners and clears the layers.
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RouteResponseDto
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils.addLocationInfo
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils.createFeatureByPainterPathDto
import com.bramerel.map.mapxusmap.overlay.utils.ResourceUtils
import androidx.core.graphics.Insets

class RoutePainter(mContext: Context, private val mapboxMap: MapboxMap?, internal val bramerelMap: BramerelMap?) :
    BramerelMap.OnBuildingChangeListener, BramerelMap.OnFloorChangedListener {
    /**
     * Set only by drawOnMap, so changeOnFloorId and focusOnKeys throw
     * UninitializedPropertyAccessException if called before the first paint.
     */
    lateinit var painterPathDto: PainterPathDto
    private var currentIndoorBuilding: IndoorBuilding? = null
    private var mOnPainterAddedListener: OnPainterAddedListener? = null
    private var routeResponseDto: RouteResponseDto? = null

    private lateinit var routePainterResource: RoutePainterResource
    /**
     * Copied from the resource in setRoutePainterResource and passed to every opacity change.
     */
    private var hiddenTranslucentPaths = false

    interface OnPainterAddedListener {
        fun onPainterAdded()
    }

    /**
     * Clearing layers at construction removes anything a previous painter left on the same style
     * before default layers are set up.
     */
    init {
        routePainterResource = RoutePainterResource()
        val imageMap = ResourceUtils.getDefaultImageMap(mContext)
        mapboxMap?.style?.addImagesAsync(imageMap)
        mapboxMap?.style?.let { LayerSourceProvider.clean(it) }
        LayerSourceProvider.initLayer(routePainterResource)
    }

    /**
     * Requires non-empty points and a PainterPathDto with at least one key whose paragraph exists;
     * otherwise first() or !! throws. It calls cleanRoute first, so repeated paints remove the old
     * listeners before adding new ones.
     */
    private fun drawOnMap(pathDto: PathDto, points: List<IndoorLatLng>) {
        cleanRoute()
        bramerelMap?.addOnBuildingChangeListener(this)
        bramerelMap?.addOnFloorChangedListener(this)
        val startP = points.first()
        val endP = points.last()
        painterPathDto = PainterPathDto(pathDto, startP, endP)
        // The start supplement line joins the requested origin to the first point of the first
        // paragraph, bridging the gap to where the computed path begins; it is tagged with that
        // paragraph's venue key.
        val startLatLng = painterPathDto.paragraphs[painterPathDto.keys.first()]!!.points
        val startSupplementLineFeature: Feature = Feature.fromGeometry(
            LineString.fromLngLats(
                listOf(Point.fromLngLat(startP.lon.toDouble(), startP.lat.toDouble()), Point.fromLngLat(startLatLng.first().longitude, startLatLng.first().latitude))
            )
        )
        addLocationInfo(
            startSupplementLineFeature,
            painterPathDto.paragraphs[painterPathDto.keys.first()]!!.key?.let { painterPathDto.venueKeyMap[it] }
        )

        // The end supplement line mirrors the start, joining the requested destination to the last
        // point of the last paragraph.
        val endLatLng = painterPathDto.paragraphs[painterPathDto.keys.last()]!!.points

        val endSupplementLineFeature: Feature = Feature.fromGeometry(
            LineString.fromLngLats(
                listOf(Point.fromLngLat(endP.lon.toDouble(), endP.lat.toDouble()), Point.fromLngLat(endLatLng.last().longitude, endLatLng.last().latitude))
            )
        )
        addLocationInfo(
            endSupplementLineFeature,
            painterPathDto.paragraphs[painterPathDto.keys.last()]!!.key?.let { painterPathDto.venueKeyMap[it] }
        )

        // Waypoints are the request points between the origin and the destination
        val routePlanningPoints = pathDto.requestPoints
        // Example: four request points give indices 1 and 2 as waypoints; with two or fewer
        // request points the list stays empty.
        val routeWaypointPoints = mutableListOf<RoutePlanningPoint>().apply {
            routePlanningPoints.forEachIndexed { index, routePlanningPoint ->
                if(index != 0 && index != pathDto.requestPoints.lastIndex){
                    add(routePlanningPoint)
                }
            }
        }

        // The nth sign-5 instruction is paired with the nth waypoint, so there must be no more
        // such instructions than waypoints, or routeWaypointPoints[index] throws.
        if (!routeWaypointPoints.isNullOrEmpty()) {
            // Instructions with sign 5 mark the arrival at a waypoint
            val features = pathDto.instructions
                .filter { it.sign == 5 }
                .mapIndexed { index, instructionDto ->
                    val requestPoint = routeWaypointPoints[index]
                    val start = instructionDto.indoorPoints.first()
                    // Draws a line from the waypoint's requested position to the first indoor
                    // point of its arrival instruction, tagged with the venue key of the
                    // waypoint's floor.
                    val end = Feature.fromGeometry(
                        LineString.fromLngLats(
                            listOf(Point.fromLngLat(requestPoint.lon.toDouble(), requestPoint.lat.toDouble()), Point.fromLngLat(start.lon.toDouble(), start.lat.toDouble()))
                        )
                    )
                    addLocationInfo(end, painterPathDto.venueKeyMap[requestPoint.floorId])
                    end
                }
            LayerSourceProvider.updateSource(mapboxMap?.style, FeatureCollection.fromFeatures(features), "route-waypoint-supplement-line-source")
        }

        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(startSupplementLineFeature),
            "maphive-route-start-supplement-line-source"
        )

        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(endSupplementLineFeature),
            "maphive-route-end-supplement-line-source"
        )

        val startFeature = Feature.fromGeometry(
            Point.fromLngLat(startP.lon.toDouble(), startP.lat.toDouble())
        )
        // An origin without a building id is treated as outdoor and gets no venue key; an indoor
        // origin takes the first paragraph's venue key, or none if the map has no entry.
        if (startP.buildingId != null) {
            val venueId = painterPathDto.paragraphs[painterPathDto.keys.first()]!!.key?.let { painterPathDto.venueKeyMap[it] }
            if (venueId != null) {
                addLocationInfo(startFeature, venueId)
            } else {
                addLocationInfo(startFeature, null)
            }
        } else {
            addLocationInfo(startFeature, null)
        }

        val endFeature = Feature.fromGeometry(
            Point.fromLngLat(endP.lon.toDouble(), endP.lat.toDouble())
        )
        // Same rule as the origin, using the last paragraph for the destination.
        if (endP.buildingId != null) {
            val venueId = painterPathDto.paragraphs[painterPathDto.keys.last()]!!.key?.let { painterPathDto.venueKeyMap[it] }
            if (venueId != null) {
                addLocationInfo(endFeature, venueId)
            } else {
                addLocationInfo(endFeature, null)
            }
        } else {
            addLocationInfo(endFeature, null)
        }

        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(startFeature),
            "maphive-route-start-source"
        )

        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeature(endFeature),
            "maphive-route-end-source"
        )

        if (!routeWaypointPoints.isNullOrEmpty()) {
            val features = routeWaypointPoints.map {
                val feature = Feature.fromGeometry(Point.fromLngLat(it.lon.toDouble(), it.lat.toDouble()))
                addLocationInfo(feature, painterPathDto.venueKeyMap[it.floorId])
                feature
            }
            LayerSourceProvider.updateSource(
                mapboxMap?.style,
                FeatureCollection.fromFeatures(features),
                "bramerel-route-waypoint-source"
            )
        }

        // The pair holds route line features first and connector features second, each written to
        // its own source.
        val mutablePairList = createFeatureByPainterPathDto(painterPathDto)
        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeatures(mutablePairList.first),
            "maphive-route-line-source"
        )

        LayerSourceProvider.updateSource(
            mapboxMap?.style,
            FeatureCollection.fromFeatures(mutablePairList.second),
            "maphive-route-connector-source"
        )
        // Layers are added only after every source is filled.
        LayerSourceProvider.addLayer(mapboxMap?.style)

        // The listener fires once and is then cleared, so it covers only the paint it was given
        // for.
        mOnPainterAddedListener?.onPainterAdded()
        mOnPainterAddedListener = null
    }

    /**
     * A null key is passed on as "-".
     */
    fun changeLayerOpacity(venueKey: String?) {
        mapboxMap?.style?.let {
            LayerSourceProvider.changeLayerOpacity(it, venueKey?:"-" , hiddenTranslucentPaths)
        }
    }

    @Deprecated("")
    fun changeOnBuilding(buildingId: String, floorName: String) {
        // Looks the floor up by code in the given building; if either is unknown, an empty floor
        // id goes to changeOnFloorId.
        val floor =
            bramerelMap?.buildings?.get(buildingId)?.floors?.find { it.code == floorName }
        changeOnFloorId(floor?.id ?: "")
    }

    /**
     * Tries the painted route's venue map first. If the floor is not on the route, it searches all
     * buildings for the floor id and builds the key from venue and ordinal, e.g. venue "v1" with
     * ordinal 2 gives "v1-2". If no building has it, the key stays null.
     */
    fun changeOnFloorId(floorId : String) {
        var venueKey = painterPathDto.venueKeyMap[floorId]
        if (venueKey == null) {
            bramerelMap?.buildings?.values?.find { building ->
                building.floors?.map { floor ->
                    floor.id
                }?.contains(floorId) == true
            }?.also {
                val floorInfo = it.floors?.find { floor ->
                    floor.id == floorId
                }
                venueKey = "${it.venueId}-${floorInfo?.ordinal}"
            }
        }
        changeLayerOpacity(venueKey)
    }

    fun cleanRoute() {
        bramerelMap?.removeOnFloorChangedListener(this)
        bramerelMap?.removeOnBuildingChangeListener(this)
        mapboxMap?.style?.let { LayerSourceProvider.clean(it) }
    }

    @JvmOverloads
    fun focusOnKeys(keys: List<String>, edgePadding: Insets?, targetFloorId: String? = null) {

        // Paragraphs that are missing or have no points are skipped. At least one point must
        // remain, or first() below throws.
        val latLngs = mutableListOf<LatLng>().apply {
            keys.forEach {key->
                painterPathDto.paragraphs[key]?.points?.let {
                    if(it.isNotEmpty()){
                        addAll(it)
                    }
                }
            }
        }

        // Bounds need at least two points
        if (latLngs.size < 2) {
            // A single point is doubled so the bounds builder gets the two points it needs.
            latLngs.add(latLngs.first())
        }

        val bounds = LatLngBounds.Builder().includes(latLngs).build()

        // The camera moves only if the first key has a paragraph. FocusCallback gets the target
        // floor, this painter and that paragraph. Without edgePadding, 10 pixels are used on each
        // side.
        painterPathDto.paragraphs[keys.first()]?.also {
            val focusCallback = FocusCallback(targetFloorId, this,it)
            val padding = edgePadding ?: Insets.of(10, 10, 10, 10)
            mapboxMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds,
                    padding.left, padding.top, padding.right, padding.bottom
                ), focusCallback
            )
        }
    }

    /**
     * Connector icons may overlap other symbols only while a building is selected. The cast and
     * the id check leave other layer types untouched.
     */
    override fun onBuildingChange(indoorBuilding: IndoorBuilding?) {
        (mapboxMap?.style?.getLayerAs<Layer>("maphive-route-indoor-connector-layer") as? SymbolLayer)
            ?.takeIf { it.id == "maphive-route-indoor-connector-layer" }
            ?.setProperties(
                PropertyFactory.iconAllowOverlap(indoorBuilding != null)
            )
    }

    override fun onFloorChange(
        venue: Venue?,
        indoorBuilding: IndoorBuilding?,
        floorInfo: FloorInfo?
    ) {
        // Null parts appear as "null" in the string template, e.g. "null-null" when neither
        // building nor floor is known.
        changeLayerOpacity("${indoorBuilding?.venueId}-${floorInfo?.ordinal}")
        currentIndoorBuilding = indoorBuilding
    }

    /**
     * Replaces the resource, registers its changed images and updates layer properties. The new
     * hiddenTranslucentPaths value takes effect on the next opacity change, not right away.
     */
    fun setRoutePainterResource(routePainterResource: RoutePainterResource) {
        this.routePainterResource = routePainterResource
        mapboxMap?.style?.addImagesAsync(ResourceUtils.getChangedImageMap(routePainterResource))
        LayerSourceProvider.changeLayerProperties(routePainterResource)

        hiddenTranslucentPaths = routePainterResource.hiddenTranslucentPaths
    }

    @JvmOverloads
    fun paintRouteUsingResult(
        routeResponseDto: RouteResponseDto, isAutoZoom: Boolean = true,
        onPainterAddedListener: OnPainterAddedListener? = null
    ) {
        // Only the first path is drawn, using its own indoor points; an empty paths list throws.
        this.routeResponseDto = routeResponseDto
        paintRouteUsingResult(routeResponseDto.paths[0], routeResponseDto.paths[0].indoorPoints, isAutoZoom, onPainterAddedListener)
    }

    /**
     * Java-facing overload that always zooms to the route.
     */
    fun paintRouteUsingResult(
        routeResponseDto: RouteResponseDto,
        onPainterAddedListener: OnPainterAddedListener?
    ) {
        this.routeResponseDto = routeResponseDto
        paintRouteUsingResult(routeResponseDto.paths[0], routeResponseDto.paths[0].indoorPoints, true, onPainterAddedListener)
    }

    @JvmOverloads
    fun paintRouteUsingResult(
        pathDto: PathDto, points: List<IndoorLatLng>,
        isAutoZoom: Boolean = true, onPainterAddedListener: OnPainterAddedListener? = null
    ) {
        // A null listener leaves any earlier one in place instead of clearing it.
        if (onPainterAddedListener != null) {
            mOnPainterAddedListener = onPainterAddedListener
        }
        drawOnMap(pathDto, points)
        if (isAutoZoom) {
            // Auto-zoom frames the first paragraph, and the focus callback handles the floor.
            // Without it, opacity follows the currently selected building and floor.
            focusOnKeys(mutableListOf<String>().apply { add(painterPathDto.keys[0]) }, null)
        } else {
            // Example: venue "v1" on ordinal 3 gives "v1-3"; with no map or selection the parts
            // become "null".
            val venueKey = "${bramerelMap?.let { it.buildings?.get(it.selectedBuildingId)?.venueId }}-${bramerelMap?.selectedFloor?.ordinal}"

            changeLayerOpacity(venueKey)
        }
    }

}
