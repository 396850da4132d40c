package app.util2

import android.content.Context
import android.location.Location

/** The shared helpers under the names the start-up callbacks use. */
object Utils {
    @JvmStatic fun log(tag: String, message: String) = UiHelper.logDebug("[$tag] $message")
    @JvmStatic fun logDebug(message: Any?) = UiHelper.logDebug(message)
    @JvmStatic fun logTrace(message: String) = UiHelper.logDebug(message)
    @JvmStatic fun logThreadState(message: String) = UiHelper.logThreadState(message)
    @JvmStatic fun getPref(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getSharedPreferencesStr2(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun setPref(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun setSharedPreferencesString(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun isValidJson(text: String?) = UiHelper.isValidJson(text)
    @JvmStatic fun getColorByName(context: Context?, name: String?) = UiHelper.getColorByName(context, name)
    @JvmStatic fun enableToken(context: Context, callback: Any?) = UiHelper.enableToken(context, callback)
    @JvmStatic fun execute(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun executeSql(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun getResultField(row: Int, column: String, result: List<*>?) = UiHelper.getResultField(row, column, result)
    @JvmStatic fun getDatabaseRowValue(result: List<*>?, row: Int, column: String) = UiHelper.getResultField(row, column, result)

    /** Keeps a location fix in the location log (loclog), with the log's user id. */
    @JvmStatic fun insertLocationLog(context: Context?, location: Location) {
        UiHelper.executeSql(
            "INSERT INTO loclog (uid, lat, lon, accuracy, isbackground) VALUES (?, ?, ?, ?, 'N')",
            listOf(mapOf('s' to UiHelper.getSharedPreferencesStr2(context, "loc_log_uid", "")), mapOf('d' to location.latitude),
                mapOf('d' to location.longitude), mapOf('d' to location.accuracy))
        )
    }
}
