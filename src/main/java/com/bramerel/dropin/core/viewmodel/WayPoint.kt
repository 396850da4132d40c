/*
 * A numbered, named point with an optional map coordinate.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.map.mapxusmap.api.map.model.LatLng

data class WayPoint(
    val index: Int,
    val name: String,
    val latLng: LatLng? = null
)
