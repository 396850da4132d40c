/*
 * Binds the search-by-keyword screen to the shared view model and forwards POI taps, building taps
 * and back press to the event dispatcher. Each event carries the current query text and the view
 * model's bounds venue id.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import androidx.navigation.NavBackStackEntry

@UINavi(SearchByKeywordRoute::class)
@Composable
fun SearchByKeywordNavi(it: NavBackStackEntry) {
    val context = LocalDropInContext.current
    val viewModel = context.bramerelDropInViewModel
    // The venue id is read on each composition. The three callbacks are remembered with it as the
    // key, so they keep the same lambda across recompositions and are rebuilt only when the venue
    // id changes.
    val boundsVenueId = viewModel.boundsVenueId
    // POI taps pass only poiId to SearchResult, and building taps pass only buildingId.
    SearchByKeywordScreen(
        searchThings = viewModel,
        onPoiItemClick = remember(boundsVenueId) {
            { poi: Poi, currentText: String ->
                eventDispatcher.dispatchSearchByKeywordOnResultClick(
                    SearchResult(poiId = poi.poiId), currentText, boundsVenueId ?: ""
                )
            }
        },
        onBuildingItemClick = remember(boundsVenueId) {
            { building: Building, currentText: String ->
                eventDispatcher.dispatchSearchByKeywordOnResultClick(
                    SearchResult(buildingId = building.buildingId), currentText, boundsVenueId ?: ""
                )
            }
        },
        onBackPress = remember(boundsVenueId) {
            { currentText: String ->
                eventDispatcher.dispatchSearchByKeywordOnClose(currentText, boundsVenueId ?: "")
            }
        },
    )
}
