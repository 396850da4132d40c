package com.bramerel.map.mapxusmap.api.services.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A point of the map services' answers, in degrees. */
@Parcelize
data class LatLng(val lat: Double, val lon: Double) : Parcelable
