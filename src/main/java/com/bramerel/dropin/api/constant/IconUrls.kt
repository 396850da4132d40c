/*
 * Holds two icon addresses, url and defaultUrl, passed around as one value.
 */
package com.bramerel.dropin.api.constant

/**
 * PointAnnotation in IMapController carries this as its markerUrl.
 */
data class IconUrls(
    val url: String,
    val defaultUrl: String
)
