/*
 * Removes the drawn route through the map controller when the enclosing disposable effect is
 * disposed, for example on leaving composition.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.DisposableEffectResult

import com.bramerel.dropin.api.interfaces.IMapController

private class RemoveRouteOnDispose(private val mapController: IMapController) :
    DisposableEffectResult {
    override fun dispose() {
        mapController.removeRoute()
    }
}
