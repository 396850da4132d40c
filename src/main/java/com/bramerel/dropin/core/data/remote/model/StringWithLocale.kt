package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A text in each language the map server serves; default is the fallback.
 */
data class StringWithLocale(
    val default: String = "",
    val en: String? = null,
    @SerializedName("zh-Hans") val zhHans: String? = null,
    @SerializedName("zh-Hant") val zhHant: String? = null,
    val ja: String? = null,
    val ko: String? = null,
    val th: String? = null,
)

data class AddressWithLocale(
    val housenumber: String? = null,
    val street: String? = null,
)

data class Address(
    val default: AddressWithLocale? = null,
    val en: AddressWithLocale? = null,
    @SerializedName("zh-Hans") val zhHans: AddressWithLocale? = null,
    @SerializedName("zh-Hant") val zhHant: AddressWithLocale? = null,
    val ja: AddressWithLocale? = null,
    val ko: AddressWithLocale? = null,
)

/**
 * A bounding box in degrees.
 */
data class Bbox(
    val minLat: Double,
    val minLon: Double,
    val maxLat: Double,
    val maxLon: Double,
)

data class Location(
    val lat: Double,
    val lon: Double,
)

data class BusinessStatus(
    val status: String? = null,
)

data class Photo(
    val photoSizes: PhotoSizes,
)

data class PhotoSizes(
    val small: PhotoSize? = null,
    val large: PhotoSize? = null,
    val original: PhotoSize? = null,
)

data class PhotoSize(
    val url: String,
)

data class Floor(
    val id: String,
    val code: String,
    val ordinal: Int,
)
