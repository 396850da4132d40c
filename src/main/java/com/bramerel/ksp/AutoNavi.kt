/*
 * Registers twelve screen destinations on a Navigation Compose graph, each under a string route
 * spelled as a fully qualified name. The extension function maps each route to a lambda stored in
 * ComposableSingletons, and that lambda hands the destination's NavBackStackEntry to one screen
 * function. Callers run autoImportNavi inside a NavHost builder block, and the object holds no
 * mutable state.
 */
package com.bramerel.ksp

import androidx.compose.runtime.Composable
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailNavi
import com.bramerel.dropin.core.ui.screen.dispatch.DispatchNavi
import com.bramerel.dropin.core.ui.screen.event.EventDetailNavi
import com.bramerel.dropin.core.ui.screen.navigation.RoutePlannerNavi
import com.bramerel.dropin.core.ui.screen.navigation.RouteStartNavi
import com.bramerel.dropin.core.ui.screen.navigation.SelectLocationOnMapNavi
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailNavi
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryNavi
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordNavi
import com.bramerel.dropin.core.ui.screen.search.SearchInNavigationNavi
import com.bramerel.dropin.core.ui.screen.share.ShareLocationNavi
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailNavi
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Each composable call adds one destination. No arguments or deep links are declared, so a
 * navigate call must pass the exact route string shown.
 */
fun NavGraphBuilder.autoImportNavi() {
    // Local alias to the object, so each destination body reads a stored lambda instead of
    // building a new one.
    val view = ComposableSingletons
    // Example: navigating to the BuildingDetailRoute string selects this destination. Compose then
    // passes its back stack entry as it to lambda1, which renders BuildingDetailNavi with that
    // entry.
    composable("com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute") { view.lambda1(it) }
    composable("com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute") { view.lambda2(it) }
    composable("com.bramerel.dropin.core.ui.screen.event.EventDetailRoute") { view.lambda3(it) }
    // The route name and the screen differ here: this destination renders RoutePlannerNavi through
    // lambda4.
    composable("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute") { view.lambda4(it) }
    composable("com.bramerel.dropin.core.ui.screen.navigation.RouteStartRoute") { view.lambda5(it) }
    composable("com.bramerel.dropin.core.ui.screen.navigation.SelectLocationOnMapRoute") { view.lambda6(it) }
    composable("com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute") { view.lambda7(it) }
    composable("com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute") { view.lambda8(it) }
    composable("com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute") { view.lambda9(it) }
    composable("com.bramerel.dropin.core.ui.screen.search.SearchInNavigationRoute") { view.lambda10(it) }
    composable("com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute") { view.lambda11(it) }
    composable("com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute") { view.lambda12(it) }
}

// Screen content for each navigation destination, keyed by its back stack entry.
internal object ComposableSingletons {
    /**
     * Each lambda is a val created once with the object, so every composition of a destination
     * reuses one function instance. The lambda only forwards the entry, so any argument reading is
     * left to the screen.
     */
    val lambda1: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        BuildingDetailNavi(backStackEntry)
    }
    val lambda2: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        DispatchNavi(backStackEntry)
    }
    val lambda3: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        EventDetailNavi(backStackEntry)
    }
    val lambda4: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        RoutePlannerNavi(backStackEntry)
    }
    val lambda5: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        RouteStartNavi(backStackEntry)
    }
    val lambda6: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        SelectLocationOnMapNavi(backStackEntry)
    }
    val lambda7: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        PoiDetailNavi(backStackEntry)
    }
    val lambda8: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        SearchByCategoryNavi(backStackEntry)
    }
    val lambda9: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        SearchByKeywordNavi(backStackEntry)
    }
    val lambda10: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        SearchInNavigationNavi(backStackEntry)
    }
    val lambda11: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        ShareLocationNavi(backStackEntry)
    }
    /**
     * Adding a destination takes both a new val here and a matching composable call in
     * autoImportNavi.
     */
    val lambda12: @Composable (NavBackStackEntry) -> Unit = { backStackEntry ->
        VenueDetailNavi(backStackEntry)
    }
}
