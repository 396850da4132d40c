/*
 * A suspending helper that passes a planned path to the map controller to be drawn as a route.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto

private suspend fun drawRouteOnMap(mapController: IMapController,pathDto: PathDto) {
    mapController.drawRoute(pathDto)
}
