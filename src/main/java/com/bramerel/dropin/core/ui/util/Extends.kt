package com.bramerel.dropin.core.ui.util

import android.graphics.Bitmap
import coil.e_2
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getRouteEndIconFullUrl
import com.bramerel.dropin.api.constant.getRouteStartIconFullUrl
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import i8.h_2
import i8.i_2
import wp.b_2

/**
 * The order of house number and street comes from the address_house_number string, so it can
 * differ per locale.
 */
fun Address.getDisplayString(): String {
    return BramerelMapContext.getContext()
        .getString(R.string.address_house_number, this.housenumber, this.street)
}

suspend fun getEndRouteIcon(materialPath: String): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = b_2.a.get().h().f().e<e_2>(e_2::class, null, null)
    val context = BramerelMapContext.getContext()
    val request = h_2.a_2(context)
        .d(getRouteEndIconFullUrl(materialPath))
        .c()
    val result: i_2 = imageLoader.b(request)
    // Null when the result carries no image.
    return result.a()?.let {
        w2.b_2.d(it)
    }
}

suspend fun getStartRouteIcon(materialPath: String): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = b_2.a.get().h().f().e<e_2>(e_2::class, null, null)
    val context = BramerelMapContext.getContext()
    val request = h_2.a_2(context)
        .d(getRouteStartIconFullUrl(materialPath))
        .c()
    val result: i_2 = imageLoader.b(request)
    return result.a()?.let {
        w2.b_2.d(it)
    }
}

/**
 * Loads a bundled drawable, so unlike the start and end icons it needs no material path or URL.
 */
suspend fun getWaypointRouteIcon(): Bitmap? {
    // Image loader resolved from the root scope of the dependency container
    val imageLoader = b_2.a.get().h().f().e<e_2>(e_2::class, null, null)
    val context = BramerelMapContext.getContext()
    val request = h_2.a_2(context)
        .d(R.drawable.icon_waypoint_marker)
        .m(90)
        .c()
    val result: i_2 = imageLoader.b(request)
    return result.a()?.let {
        w2.b_2.d(it)
    }
}

/**
 * Same format as Address.getDisplayString, so both address types display alike.
 */
fun AddressWithLocale.getDisplayString(): String {
    return BramerelMapContext.getContext()
        .getString(R.string.address_house_number, this.housenumber, this.street)
}
