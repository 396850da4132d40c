package com.bramerel.map.mapxusmap.api.services.model.building

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One floor of a building: code is its short name (e.g. "L2"), ordinal its level (0 = ground). */
@Parcelize
data class FloorInfo(val id: String, val code: String, val ordinal: Int) : Parcelable

/** A street address as the map services return it. */
@Parcelize
data class Address(val housenumber: String? = null, val street: String? = null) : Parcelable
