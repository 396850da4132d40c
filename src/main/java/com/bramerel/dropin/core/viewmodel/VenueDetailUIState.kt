/*
 * Immutable venue detail state: the venue, category icon and text pairs, permanently shown POIs
 * and shops, and zoom and add-POI flags that default to true.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue

data class VenueDetailUIState(
    val venue: Venue? = null,
    val categories: List<Pair<IconUrls, Pair<String, String>>> = emptyList(),
    val permanentlyShowPois: List<Poi> = emptyList(),
    val shops: List<Poi> = emptyList(),
    val needToZoom: Boolean = true,
    val needToAddPermanentPois: Boolean = true,
    val isPHToday: Boolean = false
)
