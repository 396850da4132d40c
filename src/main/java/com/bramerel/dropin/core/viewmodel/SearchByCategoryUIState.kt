/*
 * Holds immutable category-search screen state: a title, tabs as string pairs with the selected
 * index, the listed POIs, and optional selection and floor.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Poi

data class SearchByCategoryUIState(
    val titleName: String = "",
    val tabs: List<Pair<String,String>> = emptyList(),
    val currentTabIndex: Int = 0,
    val poiList: List<Poi> = emptyList(),
    val selectInfo: String? = null,
    val currentFloorId: String? = null,
    val isPHToday: Boolean = false,
)
