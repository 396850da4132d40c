package yh

import android.content.Context
import android.content.SharedPreferences

/** Preferences of the downloaded UCS component (its ETag and Last-Modified). */
object WebViewRegistry {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("ucscomponent", Context.MODE_PRIVATE)
}
