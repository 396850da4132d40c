package com.bramerel.dropin.api.constant

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext

/**
 * Base of the category, marker and route icons; each material path is a folder under it. Like the
 * app's servers (Main.stubServerUrl), the module's servers are the local stub server when it is set.
 */
val MATERIAL_BASE_URL: String
    get() = com.galbefen.Main.stubServerUrl()?.plus("material/") ?: "https://material.example/"

/** The service centre (public holidays, events): a setting, R.string.sc_base_url. */
val SC_BASE_URL: String
    get() = com.galbefen.Main.stubServerUrl()?.plus("sc/") ?: BramerelMapContext.getContext().getString(R.string.sc_base_url)

/** The indoor map server's host: a setting, R.string.digital_map_base_url (its path is R.string.mapserver_url). */
val DIGITAL_MAP_BASE_URL: String
    get() = com.galbefen.Main.stubServerUrl() ?: BramerelMapContext.getContext().getString(R.string.digital_map_base_url)

private val mapServerUrl: String
    get() = BramerelMapContext.getContext().let {
        DIGITAL_MAP_BASE_URL + it.getString(R.string.mapserver_url)
    }

/** A photo path of the map server as a full URL; null for a missing or empty path. */
fun getFullPoiPhotoUrl(path: String?): String? = path?.takeIf { it.isNotEmpty() }?.let {
    if (it.startsWith("http")) it else mapServerUrl + it.trimStart('/')
}

@JvmName("toFullPoiPhotoUrl")
fun String?.getFullPoiPhotoUrl(): String? = getFullPoiPhotoUrl(this)

/** A photo or video path of the service centre as a full URL; null for a missing or empty path. */
fun getFullEventPhotoUrl(path: String?): String? = path?.takeIf { it.isNotEmpty() }?.let {
    if (it.startsWith("http")) it else SC_BASE_URL + it.trimStart('/')
}

@JvmName("toFullEventPhotoUrl")
fun String?.getFullEventPhotoUrl(): String? = getFullEventPhotoUrl(this)

private fun materialUrls(materialPath: String, file: String) = IconUrls(
    url = "$MATERIAL_BASE_URL$materialPath/$file",
    defaultUrl = "${MATERIAL_BASE_URL}default/$file",
)

/** The list icon of a category. */
fun getIconUrls(category: String?, materialPath: String) = materialUrls(materialPath, "icon/${category.orEmpty()}.svg")

/** The map marker of a category. */
fun getMarkerUrls(category: String?, materialPath: String) = materialUrls(materialPath, "marker/${category.orEmpty()}.svg")

/** The icon of a category on a public holiday. */
fun getPOIIconUrlsPHT(category: String?, materialPath: String) = materialUrls(materialPath, "icon_ph/${category.orEmpty()}.svg")

/** The icon of a category on a working day. */
fun getPOIIconUrlsTW(category: String?, materialPath: String) = getIconUrls(category, materialPath)

fun getNoResultIconUrls(materialPath: String) = materialUrls(materialPath, "common/no_result.svg")

fun getBuildingIconUrls(materialPath: String) = materialUrls(materialPath, "common/building.svg")

fun getRouteStartIconFullUrl(materialPath: String) = "$MATERIAL_BASE_URL$materialPath/common/route_start.png"

fun getRouteEndIconFullUrl(materialPath: String) = "$MATERIAL_BASE_URL$materialPath/common/route_end.png"

/** A Google Maps directions link between the two points; a missing point is left to the user. */
fun generateGoogleMapDirectionFullUrl(start: Coordinate?, destination: Coordinate?): String {
    val origin = start?.let { "&origin=${it.lat},${it.lon}" }.orEmpty()
    val dest = destination?.let { "&destination=${it.lat},${it.lon}" }.orEmpty()
    return "https://www.google.com/maps/dir/?api=1$origin$dest"
}

/** Opens the link in a browser. */
fun goBrowser(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Opens the mail app to write to the address. */
fun goEmail(context: Context, email: String) {
    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
