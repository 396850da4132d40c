package com.bramerel.map.mapxusmap

import android.content.Context

/** The style URL of a style name (or a built-in style number) on the map server. */
object MapStyleResolver {
    @JvmStatic
    fun resolve(customStyle: String, context: Context): String =
        if (customStyle.contains("://")) customStyle
        else com.bramerel.dropin.api.constant.DIGITAL_MAP_BASE_URL + context.getString(R.string.mapserver_url) +
            "api/v1/styles/$customStyle"

    @JvmStatic
    fun resolve(style: Int, context: Context): String = resolve("style_$style", context)
}
