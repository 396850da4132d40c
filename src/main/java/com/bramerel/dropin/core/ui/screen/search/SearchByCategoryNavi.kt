package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.Composable
import com.bramerel.dropin.annotations.UINavi
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.eventDispatcher
import navigation.NavEntry

/**
 * The view model comes from LocalDropInContext, so this must compose under a provider of it.
 */
@UINavi(SearchByCategoryRoute::class)
@Composable
fun SearchByCategoryNavi(it: NavEntry) {
    val routeImpl = LocalDropInContext.current
    // Clicks report only the poi id; other poiInfo fields are not forwarded.
    SearchByCategoryScreen(
        viewModel = routeImpl.bramerelDropInViewModel,
        onResultClick = { poiInfo ->
            eventDispatcher.dispatchSearchByCategoryOnResultClick(
                SearchResult(
                    poiId = poiInfo.poiId,
                )
            )
        },
        onClose = eventDispatcher::dispatchSearchByCategoryOnClose,
    )
}
