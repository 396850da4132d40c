package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute

/**
 * The search screens' view of the drop-in state: the venue or building a search is bound to and
 * the category searched for (display name to id).
 */
interface SearchThings {
    val config: DIConfig

    val boundsBuildingId: String?

    val boundsVenueId: String?

    val category: Pair<String, String>

    fun setCategorySearchInfo(route: SearchByCategoryRoute)

    fun setKeywordSearchInfo(route: SearchByKeywordRoute)
}
