/*
 * Reads the map's current screen-center point, names it if unnamed, and passes it to a callback
 * from a coroutine in the view model's scope.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.DirectPoint
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

class SelectLocationOnMapViewModel(application: Application) : BaseViewModel(application) {

    fun confirmLocation(mapController: IMapController, onGetLocation: (DirectPoint) -> Unit) {
        viewModelScope.launch {
            // Only the first emitted screen-center point is used
            mapController.getScreenCenterDirectPoint().take(1).collect { directPoint ->
                val newDirectPoint = if (directPoint.name.isEmpty()) {
                    directPoint.copy(name = getString(R.string.selected_location))
                } else {
                    directPoint
                }
                onGetLocation(newDirectPoint)
            }
        }
    }

}
