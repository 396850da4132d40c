/*
 * Wraps a NavController so callers can navigate by Routes objects. navigateTo first pushes the
 * route's data into the shared view model. It then either pops back to an existing detail screen
 * of the same kind or pushes a new destination whose route is the class's qualified name. Both
 * contains and navigateUp find back-stack entries by a substring match on route strings.
 */
package com.bramerel.dropin.core.ui.route

import androidx.navigation.NavController
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel

class INaviControllerImp(
    private val naviController: NavController,
    private val bramerelDropInViewModel: BramerelDropInViewModel,
) : INaviController {
    /**
     * True when any entry in the back stack, not just the top one, has a route containing name as
     * a substring.
     */
    override fun contains(name: String): Boolean =
        naviController.currentBackStack.value.any {
            it.destination.route?.contains(name) == true
        }

    override fun getCurrentScreenName(): String? = naviController.currentBackStackEntry?.destination?.route

    override fun navigateTo(route: Routes) {
        when (route) {
            is VenueDetailRoute -> {
                // Detail routes update the view model target before any navigation, so a reused
                // screen shows the new target. Example: with the back stack [A, VenueDetailRoute,
                // PoiDetailRoute], a VenueDetailRoute pops PoiDetailRoute, keeps the existing
                // venue entry on top and skips goTo.
                bramerelDropInViewModel.changeTarget(route)
                if (contains("com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute")) {
                    navigateUp("com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute", inclusive = false)
                    return
                }
            }
            is BuildingDetailRoute -> {
                bramerelDropInViewModel.changeTarget(route)
                if (contains("com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute")) {
                    navigateUp("com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute", inclusive = false)
                    return
                }
            }
            is PoiDetailRoute -> {
                bramerelDropInViewModel.changeTarget(route)
                if (contains("com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute")) {
                    navigateUp("com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute", inclusive = false)
                    return
                }
            }
            is SearchByCategoryRoute -> {
                // Search, navigation and share routes only store their data, then always push a
                // new entry, even when one is already in the back stack.
                bramerelDropInViewModel.setCategorySearchInfo(route)
            }

            is SearchByKeywordRoute -> {
                bramerelDropInViewModel.setKeywordSearchInfo(route)
            }

            is RouteNavigationRoute -> {
                bramerelDropInViewModel.setUp(route)
            }

            is ShareLocationRoute -> {
                bramerelDropInViewModel.setShareLocationRoute(route)
            }

            is EventDetailRoute -> {
                bramerelDropInViewModel.changeTarget(route)
                if (contains("com.bramerel.dropin.core.ui.screen.event.EventDetailRoute")) {
                    navigateUp("com.bramerel.dropin.core.ui.screen.event.EventDetailRoute", inclusive = false)
                    return
                }
            }

            else -> {}
        }
        // Reached by non-detail routes, unmatched routes and detail routes not yet in the back
        // stack.
        naviController.goTo(route)
    }

    override fun navigateUp(
        name: String?,
        inclusive: Boolean,
    ) {
        // A null name pops only the top entry. Otherwise the first matching entry from the bottom
        // of the stack is the pop target, and inclusive decides whether that entry is removed too.
        name?.let {
            val routeEntry = naviController.currentBackStack.value.firstOrNull { it.destination.route?.contains(name) == true }
            // The return leaves navigateUp without popping anything when no entry matches.
            naviController.popBackStack(routeEntry?.destination?.route ?: return, inclusive)
        } ?: kotlin.run {
            naviController.popBackStack()
        }
    }
}

fun getNaviController(
    naviController: NavController,
    bramerelDropInViewModel: BramerelDropInViewModel,
): INaviController {
    // Each call builds a new wrapper that holds nothing beyond the two references.
    return INaviControllerImp(naviController, bramerelDropInViewModel)
}
