/*
 * Binds the search-by-category screen to the shared view model and turns its callbacks into
 * dispatcher events. A tapped POI becomes a SearchResult built from its poiId alone, and back
 * press dispatches a close event.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import androidx.navigation.NavBackStackEntry

@UINavi(SearchByCategoryRoute::class)
@Composable
fun SearchByCategoryNavi(it: NavBackStackEntry) {
    // The screen's data source comes from the LocalDropInContext composition local, not from the
    // back stack entry.
    val routeImpl = LocalDropInContext.current
    SearchByCategoryScreen(
        searchThings = routeImpl.bramerelDropInViewModel,
        onPoiItemClick = { poiInfo ->
            eventDispatcher.dispatchSearchByCategoryOnResultClick(
                SearchResult(
                    poiId = poiInfo.poiId,
                )
            )
        },
        onBackPress = { eventDispatcher.dispatchSearchByCategoryOnClose() },
    )
}
