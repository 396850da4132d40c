/*
 * Routes a clicked map marker to the matching flow on the map controller by marker type.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.core.marker.DropInMarker
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.emitMarkerClick(marker: DropInMarker, mapController: MapControllerImp) {
    // A marker that is neither an EventMarker nor a PoiMarker matches no branch and emits nothing.
    when (marker) {
        is EventMarker -> {
            mapController.eventFromMarkerClickFlow.emit(marker)
        }

        is PoiMarker -> {
            mapController.poiFromMarkerClickFlow.emit(marker)
        }
    }
}
