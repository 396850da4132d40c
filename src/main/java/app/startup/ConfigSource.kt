package app.startup

import android.content.Context
import android.content.SharedPreferences

/** Where the security session's client settings are kept: a preferences file of the app's own. */
class ConfigSource(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("security_client", Context.MODE_PRIVATE)
}
