/*
 * Passes each marker click to the map controller as a marker-click event.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.core.marker.DropInMarker

internal class MarkerClickHandler(private val mapController: MapControllerImp) :
    (DropInMarker) -> Unit {
    override fun invoke(marker: DropInMarker) {
        mapController.produceMarkerClickEvent(marker)
    }
}
