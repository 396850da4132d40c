/*
 * Formats addresses into a localized house-number-and-street string and loads route marker icons
 * as bitmaps. Each icon loader gets the ImageLoader from Koin's global container, builds a Coil
 * request with the map library's context, suspends until the request finishes, and converts the
 * resulting drawable to a bitmap.
 */
package com.bramerel.dropin.core.ui.util

import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getRouteEndIconFullUrl
import com.bramerel.dropin.api.constant.getRouteStartIconFullUrl
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import org.koin.core.context.GlobalContext

/**
 * Passes housenumber and then street into the address_house_number string resource, which sets how
 * they are laid out.
 */
fun Address.getDisplayString(): String {
    return BramerelMapContext.getContext()
        .getString(R.string.address_house_number, this.housenumber, this.street)
}

suspend fun getEndRouteIcon(materialPath: String): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = GlobalContext.get().get<ImageLoader>()
    val context = BramerelMapContext.getContext()
    val request = ImageRequest.Builder(context)
        .data(getRouteEndIconFullUrl(materialPath))
        .build()
    val result = imageLoader.execute(request)
    // Null when the result has no drawable, as for a failed load with no error image.
    return result.drawable?.toBitmap()
}

suspend fun getStartRouteIcon(materialPath: String): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = GlobalContext.get().get<ImageLoader>()
    val context = BramerelMapContext.getContext()
    val request = ImageRequest.Builder(context)
        .data(getRouteStartIconFullUrl(materialPath))
        .build()
    val result = imageLoader.execute(request)
    return result.drawable?.toBitmap()
}

suspend fun getWaypointRouteIcon(): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = GlobalContext.get().get<ImageLoader>()
    val context = BramerelMapContext.getContext()
    val request = ImageRequest.Builder(context)
        .data(R.drawable.icon_waypoint_marker)
        .size(90)
        .build()
    val result = imageLoader.execute(request)
    return result.drawable?.toBitmap()
}

/**
 * Uses the same formatting as the Address overload, for the locale-aware address model.
 */
fun AddressWithLocale.getDisplayString(): String {
    return BramerelMapContext.getContext()
        .getString(R.string.address_house_number, this.housenumber, this.street)
}
