/*
 * Selects a floor once a camera move for a route ends, whether it finished or was cancelled.
 */
package com.bramerel.dropin.impl

import com.mapbox.mapboxsdk.maps.MapboxMap

internal class FocusOnRouteCallback(private val focusFloor: String,
                                    private val mapController: MapControllerImp,
                                    private val floorId: String?
) : MapboxMap.CancelableCallback {

    private fun switchFloor() {
        // Floors containing "outdoor" have no indoor floor to select, so the method returns early.
        if (focusFloor.contains("outdoor")) {
            return
        }
        mapController.bramerelMap.selectFloorById(
            if (floorId != null && focusFloor.contains(floorId)) {
                floorId
            } else {
                focusFloor
            }, 0, null
        )
    }

    override fun onCancel() {
        switchFloor()
    }

    override fun onFinish() {
        switchFloor()
    }
}
