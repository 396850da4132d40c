package s8

import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider
import com.google.firebase.crashlytics.internal.settings.Settings
import org.json.JSONException
import org.json.JSONObject

/** Builds crash reporting settings from the settings JSON, timing their expiry from [request]. */
interface SettingsParser {
    @Throws(JSONException::class)
    fun parseSettings(request: CurrentTimeProvider, json: JSONObject): Settings
}
