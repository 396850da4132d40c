/*
 * Bundles the view model, map controller, bottom sheet state and both navigation controllers so
 * that composables can read them through one composition local instead of separate parameters.
 */
package com.bramerel.dropin.core.ui.route

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel

data class DropInContext(
    val bramerelDropInViewModel: BramerelDropInViewModel,
    val mapController: IMapController,
    val bottomSheetState: MyBottomSheetState,
    val navController: NavController,
    val iNavController: INaviController,
)

/**
 * This is a static local, so replacing the provided value recomposes the whole provided subtree.
 * Reading it with no provider falls to noLocalProvidedFor.
 */
val LocalDropInContext: ProvidableCompositionLocal<DropInContext> =
    staticCompositionLocalOf { noLocalProvidedFor("DropInContext") }
