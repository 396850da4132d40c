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
import k6.f_2

// Screen content for each navigation destination, keyed by its back stack entry.
internal object ComposableSingletons {
    /**
     * Each lambda is created once, when the object is first used, so every caller gets the same
     * instance instead of a new closure per call. The entry is passed on unchanged, and each
     * screen reads its own arguments from it.
     */
    val lambda1: @Composable (f_2) -> Unit = { backStackEntry ->
        BuildingDetailNavi(backStackEntry)
    }
    val lambda2: @Composable (f_2) -> Unit = { backStackEntry ->
        DispatchNavi(backStackEntry)
    }
    val lambda3: @Composable (f_2) -> Unit = { backStackEntry ->
        EventDetailNavi(backStackEntry)
    }
    /**
     * Numbering follows screen package then name alphabetically, so a lambda's number says nothing
     * about its route.
     */
    val lambda4: @Composable (f_2) -> Unit = { backStackEntry ->
        RoutePlannerNavi(backStackEntry)
    }
    val lambda5: @Composable (f_2) -> Unit = { backStackEntry ->
        RouteStartNavi(backStackEntry)
    }
    val lambda6: @Composable (f_2) -> Unit = { backStackEntry ->
        SelectLocationOnMapNavi(backStackEntry)
    }
    val lambda7: @Composable (f_2) -> Unit = { backStackEntry ->
        PoiDetailNavi(backStackEntry)
    }
    val lambda8: @Composable (f_2) -> Unit = { backStackEntry ->
        SearchByCategoryNavi(backStackEntry)
    }
    val lambda9: @Composable (f_2) -> Unit = { backStackEntry ->
        SearchByKeywordNavi(backStackEntry)
    }
    val lambda10: @Composable (f_2) -> Unit = { backStackEntry ->
        SearchInNavigationNavi(backStackEntry)
    }
    val lambda11: @Composable (f_2) -> Unit = { backStackEntry ->
        ShareLocationNavi(backStackEntry)
    }
    val lambda12: @Composable (f_2) -> Unit = { backStackEntry ->
        VenueDetailNavi(backStackEntry)
    }
}
