/*
 * Gathers the string ids of the walk route overlay's map sources, layers and icons, the feature
 * property keys, and the default colors, sizes and spacing for drawing it, plus one array that
 * lists the layer ids together.
 */
package com.bramerel.map.mapxusmap.overlay.constant

import kotlin.jvm.JvmField

object WalkRouteOverlayConstants {

    // layer id name
    const val OVERLAY_BELOW_LAYER_ID = "mapbox-location-accuracy-layer"
    /**
     * From here to the supplement lines, each source name is followed by a layer name for the same
     * route part, and the two strings differ, so a source and its layer never share an id.
     */
    const val ROUTE_LINE_SOURCE_NAME = "maphive-route-line-source"
    const val ROUTE_INDOOR_LINE_LAYER_NAME = "maphive-route-indoor-line-layer"
    const val ROUTE_CONNECTOR_SOURCE_NAME = "maphive-route-connector-source"
    const val ROUTE_INDOOR_CONNECTOR_LAYER_NAME = "maphive-route-indoor-connector-layer"
    const val ROUTE_START_SOURCE_NAME = "maphive-route-start-source"
    const val ROUTE_INDOOR_START_LAYER_NAME = "maphive-route-indoor-start-layer"
    const val ROUTE_END_SOURCE_NAME = "maphive-route-end-source"
    const val ROUTE_INDOOR_END_LAYER_NAME = "maphive-route-indoor-end-layer"
    const val ROUTE_START_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-start-supplement-line-source"
    const val ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-start-supplement-line-layer"
    const val ROUTE_END_SUPPLEMENT_LINE_SOURCE_NAME = "maphive-route-end-supplement-line-source"
    const val ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME = "maphive-route-indoor-end-supplement-line-layer"

    const val ROUTE_INDOOR_ARROW_LAYER_NAME = "maphive-route-indoor-arrow-layer"
    const val ROUTE_INDOOR_START_ICON_NAME = "start-marker"
    const val ROUTE_INDOOR_END_ICON_NAME = "end-marker"
    const val ROUTE_INDOOR_ARROW_ICON_NAME = "east-blue-arrow-01"

    const val ROUTE_WAYPOINT_SOURCE_NAME = "bramerel-route-waypoint-source"
    const val ROUTE_WAYPOINT_LAYER_NAME = "bramerel-route-waypoint-layer"
    const val ROUTE_WAYPOINT_SUPPLEMENT_LINE_SOURCE_NAME = "route-waypoint-supplement-line-source"
    const val ROUTE_WAYPOINT_SUPPLEMENT_LINE_LAYER_NAME = "route-waypoint-supplement-line-layer"
    const val ROUTE_WAYPOINT_ICON_NAME = "waypoint-marker"

    const val LINE_COLOR_TYPE_PROPERTY_KEY = "lineColorType"

    /**
     * NavigationPathDto falls back to this key when a floor id is blank, or when the building or
     * floor is blank, and seeds its floor-name map with it.
     */
    const val OUTDOOR_KEY = "outdoor"

    const val FLOOR_ID_PROPERTY_KEY = "key"

    const val CONNECTOR_TYPE_ICON_PROPERTY = "maphive-connector-type-icon"

    //Connectors
    const val CONNECTOR_ICON_NAME_STAIRS_UP = "stairs_up"
    /**
     * Connector icon names come in up and down pairs for four connector kinds, plus one building
     * gate name with no direction.
     */
    const val CONNECTOR_ICON_NAME_STAIRS_DOWN = "stairs_down"
    const val CONNECTOR_ICON_NAME_ESCALATOR_UP = "escalator_up"
    const val CONNECTOR_ICON_NAME_ESCALATOR_DOWN = "escalator_down"
    const val CONNECTOR_ICON_NAME_ELEVATOR_UP = "elevator_up"
    const val CONNECTOR_ICON_NAME_ELEVATOR_DOWN = "elevator_down"
    const val CONNECTOR_ICON_NAME_RAMP_UP = "ramp_up"
    const val CONNECTOR_ICON_NAME_RAMP_DOWN = "ramp_down"
    const val CONNECTOR_ICON_NAME_BUILDING_GATE = "building_gate"

    //the default color of the route line dash
    const val DEFAULT_DASH_LINE_COLOR = -6908266  //0xff969696

    /**
     * Colors are signed 32-bit ARGB Ints, negative because the alpha byte is 0xFF: 0xFF5ACA8B is
     * 4284140171, and 4284140171 − 2^32 = −10827125.
     */
    const val DEFAULT_OUTDOOR_LINE_COLOR = -10827125 //0xFF5ACA8B
    const val DEFAULT_SHUTTLE_BUS_LINE_COLOR = -808904 //0xFFF3A838
    const val DEFAULT_INDOOR_LINE_COLOR =  -11947565 //0xFF49B1D3


    /**
     * This is half the 1f used by the connector and start/end icon sizes below.
     */
    const val DEFAULT_ARROW_ICON_SIZE = 0.5f

    @JvmField
    val WALK_OVERLAY_LAYERS = arrayOf(
        ROUTE_INDOOR_LINE_LAYER_NAME,
        ROUTE_INDOOR_CONNECTOR_LAYER_NAME,
        ROUTE_INDOOR_ARROW_LAYER_NAME,
        ROUTE_INDOOR_START_LAYER_NAME,
        ROUTE_INDOOR_END_LAYER_NAME,
        ROUTE_START_INDOOR_SUPPLEMENT_LINE_LAYER_NAME,
        ROUTE_END_INDOOR_SUPPLEMENT_LINE_LAYER_NAME,
        ROUTE_WAYPOINT_LAYER_NAME,
        ROUTE_WAYPOINT_SUPPLEMENT_LINE_LAYER_NAME
    )

    const val DEFAULT_ARROW_SYMBOL_SPACING = 1f

    const val DEFAULT_CONNECTOR_ICON_SIZE = 1f
    const val DEFAULT_STARTEND_ICON_SIZE = 1f
}
