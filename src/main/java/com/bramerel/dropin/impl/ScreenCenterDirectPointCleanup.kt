/*
 * Detaches the indoor POI click and map click listeners from the controller's map when invoked.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.core.utils.logD
import com.bramerel.map.mapxusmap.api.map.BramerelMap

internal class ScreenCenterDirectPointCleanup(
    private val mapController: MapControllerImp,
    private val clickPoiListener: BramerelMap.OnIndoorPoiClickListener,
    private val clickListener: BramerelMap.OnMapClickedListener
) : () -> Unit {
    override fun invoke() {
        "getScreenCenterDirectPoint remove listeners".logD("MapControllerImp")
        // Both listeners must be the same instances that were registered, or the remove calls will
        // not detach them.
        mapController.bramerelMap.removeOnIndoorPoiClickListener(clickPoiListener)
        mapController.bramerelMap.removeOnMapClickedListener(clickListener)
    }
}
