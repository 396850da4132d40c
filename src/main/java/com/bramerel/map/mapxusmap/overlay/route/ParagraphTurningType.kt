package com.bramerel.map.mapxusmap.overlay.route

import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants

/**
 * How a paragraph of the route begins or ends; connectors carry the name of their icon in the
 * style's images (null for the start, end and way points, which have their own layers).
 */
enum class ParagraphTurningType(val iconName: String?) {
    StartEndPoint(null),
    Waypoint(null),
    BuildingGate(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_BUILDING_GATE),
    ElevatorUp(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_UP),
    ElevatorDown(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_DOWN),
    EscalatorUp(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_UP),
    EscalatorDown(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_DOWN),
    RampUp(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_UP),
    RampDown(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_DOWN),
    StairsUp(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_UP),
    StairsDown(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_DOWN),
}
