/*
 * Refreshes the map's point annotations when the owning Compose effect is disposed, either on
 * leaving composition or on a key change.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.runtime.DisposableEffectResult
import com.bramerel.dropin.api.interfaces.IMapController

class HandlePoiOnMapDisposable(private val mapController: IMapController) : DisposableEffectResult {
    override fun dispose() {
        mapController.updatePointAnnotations()
    }
}
