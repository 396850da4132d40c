/*
 * Same adapter shape as PoiClickHandler: each Poi click forwards to onPoiItemClick with the
 * searchQuery value read at that moment.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState

import com.bramerel.dropin.core.data.remote.model.Poi

class PoiListClickHandler( private val onPoiItemClick: (Poi, String) -> Unit,
                           private val searchQuery: MutableState<String>,) : (Poi) -> Unit {
    override fun invoke(it: Poi) {
        onPoiItemClick(it, searchQuery.value)
    }
}
