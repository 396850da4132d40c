/*
 * Works the same way as currentLocationWithinBuilding. OrderByAlphabet returns null immediately,
 * and every other order suspends until the model's map controller exposes a route origin.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.api.DIConfig
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.currentLocationWithinVenue(
    order: DIConfig.PoiOrder,
    model: SearchByCategoryViewModel
): RoutePlanningPoint? {
    return when (order) {
        DIConfig.PoiOrder.OrderByAlphabet -> null
        else -> {
            // poll every 500 ms until the map controller provides a route origin
            var point = model.mapController?.routeOrigin
            // A null controller counts as no origin and keeps the loop running; cancellation
            // interrupts it at delay.
            while (point == null) {
                delay(500)
                point = model.mapController?.routeOrigin
            }
            point
        }
    }
}
