/*
 * Wraps onBuildingItemClick as a one-argument Building callback, adding the searchQuery text read
 * at click time rather than when the handler was built.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState

import com.bramerel.dropin.core.data.remote.model.Building

class BuildingClickHandler( private val onBuildingItemClick: (Building, String) -> Unit,
                            private val searchQuery: MutableState<String>,) : (Building) -> Unit {
    override fun invoke(it: Building) {
        onBuildingItemClick(it, searchQuery.value)
    }
}
