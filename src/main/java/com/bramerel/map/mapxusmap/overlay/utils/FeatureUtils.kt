package com.bramerel.map.mapxusmap.overlay.utils

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.route.PainterPathDto

object FeatureUtils {
    /** Tags the feature with its floor key ("venueId-ordinal"); a null key means outdoors. */
    @JvmStatic
    fun addLocationInfo(feature: Feature, venueKey: String?) {
        feature.addStringProperty(WalkRouteOverlayConstants.FLOOR_ID_PROPERTY_KEY, venueKey ?: WalkRouteOverlayConstants.OUTDOOR_KEY)
    }

    /**
     * The route's lines, one per paragraph with its line colour type, and its connectors, one
     * icon at the end of each paragraph that ends at a lift, escalator, ramp, stairs or gate.
     */
    @JvmStatic
    fun createFeatureByPainterPathDto(painterPathDto: PainterPathDto): Pair<List<Feature>, List<Feature>> {
        val lines = mutableListOf<Feature>()
        val connectors = mutableListOf<Feature>()
        painterPathDto.keys.forEach { key ->
            val paragraph = painterPathDto.paragraphs[key] ?: return@forEach
            val points = paragraph.points.map { Point.fromLngLat(it.longitude, it.latitude) }
            val venueKey = painterPathDto.venueKeyMap[key]
            if (points.size >= 2) {
                lines += Feature.fromGeometry(LineString.fromLngLats(points)).also {
                    it.addNumberProperty(WalkRouteOverlayConstants.LINE_COLOR_TYPE_PROPERTY_KEY, paragraph.lineColorType)
                    addLocationInfo(it, venueKey)
                }
            }
            val icon = paragraph.endPointType?.iconName
            if (icon != null && points.isNotEmpty()) {
                connectors += Feature.fromGeometry(points.last()).also {
                    it.addStringProperty(WalkRouteOverlayConstants.CONNECTOR_TYPE_ICON_PROPERTY, icon)
                    addLocationInfo(it, venueKey)
                }
            }
        }
        return lines to connectors
    }

    /**
     * The coordinates ([lon, lat]) an instruction covers: those from the first to the last index of
     * its interval, both included and clipped to the path.
     */
    fun getCurrentInstructionCoordinates(
        instruction: InstructionDto,
        coordinatesArray: Array<DoubleArray>,
    ): List<DoubleArray> {
        val from = instruction.interval[0].coerceIn(0, coordinatesArray.lastIndex)
        val to = instruction.interval[1].coerceIn(from, coordinatesArray.lastIndex)
        return coordinatesArray.slice(from..to)
    }
}
