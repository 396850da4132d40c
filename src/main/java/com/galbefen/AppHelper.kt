package com.galbefen

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.util2.EtDatabaseHelper
import app.util2.UiHelper
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The shared helpers under the names the com.galbefen screens and callbacks use. */
object AppHelper {
    @JvmStatic fun log(tag: String, message: String) = UiHelper.logDebug("[$tag] $message")
    @JvmStatic fun logRecord(tag: String, message: String) = log(tag, message)
    @JvmStatic fun logEvent(event: String) = UiHelper.recordAction(event)
    @JvmStatic fun logEvent(tag: String, event: String) = UiHelper.recordAction(event)
    @JvmStatic fun recordAction(action: String) = UiHelper.recordAction(action)
    /** A search picked from a list (source: keyword, history, location ...). */
    @JvmStatic fun recordSearch(activity: Context?, source: String, value: String) = UiHelper.recordAction("QUICK_SEARCH&source=$source&input=$value")

    @JvmStatic fun getPreference(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getPref(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getSharedSetting(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getBooleanPreference(context: Context?, key: String, defaultValue: Boolean) = UiHelper.getSharedPreferencesBoolean(context, key, defaultValue)
    @JvmStatic fun savePreference(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun putSetting(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun setPref(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun getSettingValue(key: String, kind: Int) = UiHelper.getRouteSetting(kind, key)
    @JvmStatic fun registerPushToken(context: Context) = UiHelper.enableToken(context, null)
    @JvmStatic fun getSysCode() = UiHelper.createRequestToken()

    @JvmStatic fun queryDb(sql: String, params: List<Map<*, *>?>?, db: EtDatabaseHelper?) = UiHelper.queryRows(sql, params, db)
    @JvmStatic fun query(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun execute(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun execSql(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun queryDatabase(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun queryLocal(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun queryLocalDb(sql: String, params: List<Map<*, *>?>?) = UiHelper.executeSql(sql, params)
    @JvmStatic fun getValue(result: List<*>?, row: Int, column: String) = UiHelper.getResultField(row, column, result)
    @JvmStatic fun getString(result: List<*>?, row: Int, column: String) = UiHelper.getResultField(row, column, result)
    @JvmStatic fun tableExists(table: String, db: EtDatabaseHelper?) = UiHelper.tableExists(table, db)
    @JvmStatic fun hasTableData(table: String, db: EtDatabaseHelper?) = UiHelper.isTableRowCountAbove(0, table, db)
    @JvmStatic fun tableHasMinRows(table: String, min: Int, db: EtDatabaseHelper?) = UiHelper.isTableRowCountAbove(min - 1, table, db)
    @JvmStatic fun addColumns(transport: Boolean) = UiHelper.upgradeSchema(transport)
    /** A bookmark (added, or removed when "isBookmarked"). */
    @JvmStatic fun handleBookmark(context: Context?, type: String, info: JSONObject) = UiHelper.addBookmark(context, type, info)
    @JvmStatic fun saveJson(context: Context?, type: String, json: JSONObject) = UiHelper.addBookmark(context, type, json)
    @JvmStatic fun cacheSearchResult(context: Context, key: String, result: String?) = UiHelper.saveCacheFile(context, key, result)
    @JvmStatic fun loadCachedResult(context: Context, key: String) = UiHelper.readCacheFile(context, key)
    @JvmStatic fun isValidJson(text: String?) = UiHelper.isValidJson(text)
    @JvmStatic fun isEnglish(text: String?) = UiHelper.isEnglishText(text)
    @JvmStatic fun isEnglishText(text: String?) = UiHelper.isEnglishText(text)
    @JvmStatic fun getLocationName(context: Context?, name: String?, lat: Double, lon: Double) = UiHelper.getRouteDisplayName(context, name, lat, lon)
    @JvmStatic fun formatDate(date: String) = UiHelper.normalizeDateString(date)
    @JvmStatic fun getCurrentDate(pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date())
    /** The app is set up (the database is open). */
    @JvmStatic fun isReady(): Boolean = Main.appContext != null
    @JvmStatic fun canEdit(activity: Activity?): Boolean = activity != null && !activity.isFinishing
    @JvmStatic fun isClickAllowed(activity: Activity?) = canEdit(activity)

    @JvmStatic fun getScreenSize(theme: Int, mode: Int) = UiHelper.themeColors(theme, mode)
    /** Sizes of the car park detail parts: width, height and a tenth of the width. */
    @JvmStatic fun computeLayoutSizes(width: Int, height: Int): IntArray = intArrayOf(width, height, width / 10)
    @JvmStatic fun getCarParkTypeMap() = UiHelper.carparkTypeResources()
    @JvmStatic fun getXbiCarParkTypeMap() = UiHelper.carparkTypeResources()
    @JvmStatic fun getShortCutMap(context: Context?): LinkedHashMap<String, Any> = LinkedHashMap(UiHelper.getShortcutMap<Any>(context))
    /** The built-in shortcuts of one group ("0" transport, "1" driving and traffic). */
    @JvmStatic fun getShortCutMapByType(context: Context?, type: Any?): LinkedHashMap<String, Any> =
        LinkedHashMap(UiHelper.getShortcutMap<Any>(context).filterValues { it['T'].toString() == type.toString() })

    @JvmStatic fun getThemeColor(context: Context?, id: Int) = UiHelper.getThemeColor(context, id)
    @JvmStatic fun getThemeColor(context: Context?, name: String) = UiHelper.getThemeColor(context, name)
    @JvmStatic fun getTintedDrawable(context: Context, drawableRes: Int, color: Int, width: Int = 0, height: Int = 0, colorName: String? = null) =
        UiHelper.getTintedDrawable(context, drawableRes, color, width, height, colorName)
    @JvmStatic fun tintDrawable(drawable: Drawable?, color: Int) = UiHelper.setDrawableTint(drawable, color)
    @JvmStatic fun setBackgroundDrawable(context: Context?, view: View?, drawable: Drawable?) = UiHelper.setBackgroundDrawable(context, view, drawable)
    @JvmStatic fun applyBackgroundColor(view: View?, color: Int, context: Context?) = UiHelper.setDefaultBackground(view, color, context)
    @JvmStatic fun setBackgroundStyle(view: View?, color: Int, context: Context?, colorName: String?) = UiHelper.setViewBackground(view, color, context, colorName)
    @JvmStatic fun applyViewStyle(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = UiHelper.applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    @JvmStatic fun setRoundedBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = UiHelper.applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    @JvmStatic fun applyTextStyle(view: View?, sizeRes: Int, color: Int, context: Context) = UiHelper.applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun setTextStyle(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        UiHelper.applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun setTextFont(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null) = UiHelper.applyTextStyle(view, sizeRes, color, context, colorName)
    /** Puts an image (tinted by a slot) into a container, in place of what it held. */
    @JvmStatic fun addImage(context: Context, drawable: Drawable, color: Int, container: ViewGroup) {
        container.removeAllViews()
        UiHelper.setDrawableTint(drawable, UiHelper.getColorResource(context, color))
        container.addView(ImageView(context).apply { setImageDrawable(drawable) })
    }
}
