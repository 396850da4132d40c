/*
 * Hosts the drop-in navigation graph. It provides a DropInContext through a composition local, so
 * the screens below can reach the view model, map controller, bottom sheet state and both
 * navigation controllers. It starts collectors that forward the map controller's click streams to
 * the event dispatcher, then lays out a full-size white box holding the NavHost. Once the NavHost
 * is composed, it hands the navi controller to the caller's callback.
 */
package com.bramerel.dropin.core.ui.route

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel
import com.bramerel.ksp.autoImportNavi

@Composable
fun BramerelDropInNavi(
    bottomSheetState: MyBottomSheetState,
    mapController: IMapController,
    bramerelDropInViewModel: BramerelDropInViewModel,
    navController: NavHostController,
    iNaviController: INaviController,
    onNaviControllerReady: (INaviController) -> Unit
) {

    CompositionLocalProvider(
        LocalDropInContext provides DropInContext(
            bramerelDropInViewModel,
            mapController,
            bottomSheetState,
            navController,
            iNaviController
        )
    ) {
        // Each effect is keyed on mapController, so collection restarts when a different
        // controller is passed and stops when this leaves composition. collect suspends until its
        // flow completes, so each stream needs its own coroutine to be read at the same time as
        // the others.
        LaunchedEffect(mapController) {
            mapController.poiFromMapClick.collect { poi ->
                eventDispatcher.dispatchMapOnPoiClick(poi)
            }
        }

        LaunchedEffect(mapController) {
            mapController.buildingFromMapClick.collect { building ->
                eventDispatcher.dispatchMapOnBuildingClick(building)
            }
        }

        LaunchedEffect(mapController) {
            mapController.coordinateFromMapClick.collect { latLng ->
                eventDispatcher.dispatchMapOnClick(latLng)
            }
        }

        LaunchedEffect(mapController) {
            // Marker POI clicks pass poi.poiId into the same dispatcher method that map POI clicks
            // use.
            mapController.poiFromMarkerClick.collect { poi ->
                eventDispatcher.dispatchMapOnPoiClick(poi.poiId)
            }
        }

        LaunchedEffect(mapController) {
            // Markers that are not EventMarker instances are ignored.
            mapController.eventFromMarkerClick.collect { marker ->
                (marker as? EventMarker)?.let { eventDispatcher.dispatchOnEventFromMapClick(it.event, it.locationId) }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            NavHost(
                navController = navController,
                startDestination = "com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute",
                builder = {
                    autoImportNavi()
                }
            )
            // This runs each time this Box content recomposes, not only once, so the callback may
            // receive the same controller repeatedly.
            onNaviControllerReady(iNaviController)
        }
    }
}
