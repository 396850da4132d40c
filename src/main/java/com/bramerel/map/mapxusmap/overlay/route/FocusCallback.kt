package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * Once the camera has framed a paragraph, shows its floor: the target floor when given, else the
 * paragraph's own. A cancelled move changes nothing.
 */
internal class FocusCallback(
    private val targetFloorId: String?,
    private val routePainter: RoutePainter,
    private val paragraph: Paragraph,
) : MapboxMap.CancelableCallback {
    override fun onCancel() {}

    override fun onFinish() {
        val floorId = targetFloorId ?: paragraph.floorId ?: return
        routePainter.bramerelMap?.selectFloorById(floorId, 0, null)
        routePainter.changeOnFloorId(floorId)
    }
}
