/*
 * Emits the id of a POI clicked on the map.
 */
package com.bramerel.dropin.impl

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.emitPoiFromMapClick(mapController: MapControllerImp, id: String) {
    mapController.poiFromMapClickFlow.emit(id)
}
