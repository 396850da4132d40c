/*
 * Ends the camera move to a shared location by switching floor and then adding a point annotation
 * for it.
 */
package com.bramerel.dropin.impl

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions

internal class ShareLocationFocusCallback(private val shareLocationInfo: ShareLocationInfo,
                                 private val mapController: MapControllerImp
) : MapboxMap.CancelableCallback {
    /**
     * A cancelled move does nothing, so no floor switch happens and no marker is added.
     */
    override fun onCancel() {
    }

    override fun onFinish() {
        val floorId = shareLocationInfo.floorId
        // The floor switch needs both a building id and a floor id that are non-empty; otherwise
        // the current floor stays.
        if (!shareLocationInfo.buildingId.isNullOrEmpty() && !floorId.isNullOrEmpty()) {
            mapController.switchFloor(shareLocationInfo.floorId)
        }

        // The annotation is added whether or not the floor switched, using the shared latitude,
        // longitude and floor id as given; the result is stored as the controller's share-location
        // marker.
        mapController.shareLocationMarker =
            mapController.bramerelMap.addBramerelPointAnnotation(
                BramerelPointAnnotationOptions()
                    .setPosition(
                        LatLng(
                            shareLocationInfo.lat,
                            shareLocationInfo.lon
                        )
                    )
                    .setFloorId(shareLocationInfo.floorId)
            )
    }
}
