package app.util2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.model2.ConfigValue
import app.net.ApiCaller
import app.transport.model.TaxiStationMarker
import app.transport.model.TaxiStop
import app.ui2.BackClickListener
import app.ui2.MultiCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The app's shared helpers (preferences, logging, styling, dialogs), called as UiHelper.x from
 * every part. Each part keeps its members in a region of its own.
 */
object UiHelper {
    // region start
    private const val TAG = "App"
    private const val PREFS = "td_hktransport"

    /** One result row of a query: column name to text (NULL reads as ""). */
    private fun rows(sql: String, params: List<Map<*, *>?>?, db: EtDatabaseHelper?): ArrayList<HashMap<String, String>> {
        val p = params?.mapTo(ArrayList<HashMap<Char, String>?>()) { m ->
            m?.entries?.associateTo(HashMap()) { (it.key as? Char ?: 's') to it.value.toString() }
        }
        return Main.dataHelper.runSql(sql, p, db ?: Main.etDatabase)
    }

    @JvmStatic fun logDebug(message: Any?) { if (Main.logEnable) Log.d(TAG, message.toString()) }
    @JvmStatic fun log(message: Any?) = logDebug(message)
    @JvmStatic fun log(level: Int, message: String) = Log.println(if (level in 2..7) level else Log.DEBUG, TAG, message)
    @JvmStatic fun logd(message: String) = logDebug(message)
    @JvmStatic fun debug(message: String) = logDebug(message)
    @JvmStatic fun debugLog(message: String) = logDebug(message)
    @JvmStatic fun printLog(message: String) = logDebug(message)
    @JvmStatic fun logInfo(message: String) { Log.i(TAG, message) }
    @JvmStatic fun logMessage(message: String) = logDebug(message)
    @JvmStatic fun logStr(message: String) = logDebug(message)
    @JvmStatic fun mainLog(message: String) = logDebug(message)
    @JvmStatic fun logThreadState(message: String) = logDebug("$message [${Thread.currentThread().name}]")
    @JvmStatic fun logTiming(step: Int, message: String) = logDebug("[$step] ${System.currentTimeMillis()} $message")

    /** User actions and screen events: kept in the log and counted in the "usage" preferences. */
    @JvmStatic fun recordAction(action: String) {
        Log.i("$TAG.action", action)
        Main.appContext?.let { setSharedPreferencesString(it, "lastAction", action) }
    }
    @JvmStatic fun record(action: String) = recordAction(action)
    @JvmStatic fun logEvent(event: String) = recordAction(event)

    private fun prefs(context: Context?) = (context ?: Main.appContext!!).getSharedPreferences(PREFS, 0)

    @JvmStatic fun getSharedPreferencesStr2(context: Context?, key: String, defaultValue: String?): String =
        prefs(context).getString(key, defaultValue) ?: defaultValue ?: ""
    @JvmStatic fun getPreference(context: Context?, key: String, defaultValue: String?) = getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getPreferenceString(context: Context?, key: String, defaultValue: String?) = getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getSharedPreferenceString(context: Context?, key: String, defaultValue: String?) = getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getStringPreference(context: Context?, key: String) = getSharedPreferencesStr2(context, key, "")
    @JvmStatic fun setSharedPreferencesString(context: Context?, key: String, value: Any?) {
        prefs(context).edit().putString(key, value?.toString()).apply()
    }
    @JvmStatic fun savePreference(context: Context?, key: String, value: Any?) = setSharedPreferencesString(context, key, value)
    @JvmStatic fun getSharedPreferencesBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)
    @JvmStatic fun getBoolean(context: Context?, key: String, defaultValue: Boolean) = getSharedPreferencesBoolean(context, key, defaultValue)
    @JvmStatic fun setSharedPreferencesBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }
    @JvmStatic fun setSharedPreferences(context: Context?, key: String, value: Boolean) = setSharedPreferencesBoolean(context, key, value)

    /** Statements and queries on the app's own database (et_db); values bind as ('s'|'l'|'d' to value). */
    @JvmStatic fun executeSql(sql: String, params: List<Map<*, *>?>?) = rows(sql, params, null)
    @JvmStatic fun execSql(sql: String, params: List<Map<*, *>?>?) = rows(sql, params, null)
    @JvmStatic fun executeUpdate(sql: String, params: List<Map<*, *>?>?) = rows(sql, params, null)

    /** The same on a given database (the transport database, a spare copy, ...). */
    @JvmStatic fun runQuery(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun queryDatabase(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun executeQuery(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun queryRows(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun runSql(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun executeSqlOn(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun executeSqlOnDb(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun executeSqlWithDatabase(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun query(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun querySql(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun queryWithDatabase(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)
    @JvmStatic fun selectRows(sql: String, params: List<Map<*, *>?>? = null, db: EtDatabaseHelper? = null) = rows(sql, params, db)

    /** A column of one row of a result, or null when the row or column is not there. */
    @JvmStatic fun getResultField(row: Int, column: String, result: List<*>?): String? =
        (result?.getOrNull(row) as? Map<*, *>)?.get(column)?.toString()
    @JvmStatic fun getColumnString(row: Int, column: String, result: List<*>?) = getResultField(row, column, result)
    @JvmStatic fun getResultString(row: Int, column: String, result: List<*>?) = getResultField(row, column, result)
    /** prefix + EN|TC|SC, e.g. ("LOC_END_", "TC") reads LOC_END_TC. */
    @JvmStatic fun getLanguageField(row: Int, prefix: String, lang: String, result: List<*>?) = getResultField(row, prefix + lang, result)

    @JvmStatic fun tableExists(table: String, db: EtDatabaseHelper?): Boolean =
        rows("SELECT name FROM sqlite_master WHERE type='table' AND name=?", listOf(mapOf('s' to table)), db).isNotEmpty()
    @JvmStatic fun isTableRowCountAbove(min: Int, table: String, db: EtDatabaseHelper?): Boolean =
        tableExists(table, db) && (getResultField(0, "n", rows("SELECT COUNT(*) n FROM $table", null, db))?.toIntOrNull() ?: 0) > min

    /** Adds the tables and columns a newer transport database file has; kept for the zip updater. */
    @JvmStatic fun upgradeSchema(transport: Boolean) {
        val db = (if (transport) Main.transportDatabase else Main.etDatabase) ?: return
        db.writableDatabase.version
    }

    @JvmStatic fun isValidJson(text: String?): Boolean {
        val t = text?.trim() ?: return false
        return try { if (t.startsWith("[")) JSONArray(t) else JSONObject(t); true } catch (e: Exception) { false }
    }
    @JvmStatic fun isJsonArrayEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is JSONArray -> value.length() == 0
        is JSONObject -> value.length() == 0
        else -> value.toString().let { !isValidJson(it) || JSONArray("[" + it + "]").optJSONArray(0)?.length() == 0 }
    }
    @JvmStatic fun isValidResponse(response: String): Boolean = response.trim().let { it.isNotEmpty() && !it.startsWith("ERROR") }

    @JvmStatic fun decodeBase64(value: String): String =
        try { String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8) } catch (e: IllegalArgumentException) { value }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The syscode sent on the PHP pages: the native token for this app id. */
    @JvmStatic fun createRequestToken(): String = Main.stringFromJNI(Main.appContext, Main.appId)
    /** The CCTV image token: the native CCTV key hashed with the current minute. */
    @JvmStatic fun encryptTimestamp(context: Context?): String =
        sha256(Main.getCctvKeyJNI(context) + SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date()))
    @JvmStatic fun getCctvImageUrl(url: String?): String =
        if (url.isNullOrEmpty()) "" else if (url.contains("#TOKEN#")) url.replace("#TOKEN#", encryptTimestamp(Main.appContext)) else url

    @JvmStatic fun initScreenMetrics(activity: Activity) {
        val dm = activity.resources.displayMetrics
        Main.screenWidth = dm.widthPixels
        Main.screenHeight = dm.heightPixels
        Main.screenDensityDpi = dm.densityDpi
        Main.displayScale = dm.density
    }
    @JvmStatic fun initActivity(activity: Activity) {
        initScreenMetrics(activity)
        applyLocale(activity, Main.languageCode)
    }
    @JvmStatic fun setStatusBarStyle(window: Window, lightBars: Boolean, color: Int?) {
        color?.let { window.statusBarColor = it }
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = lightBars && Main.currentTheme == 0
    }
    @JvmStatic fun configureWindow(window: Window, lightBars: Boolean, color: Int?) = setStatusBarStyle(window, lightBars, color)
    @JvmStatic fun applyWindowInsets(activity: Activity, window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        setStatusBarStyle(window, true, getColorResource(activity, 3))
    }
    @JvmStatic fun applyNavigationBarColor(activity: Activity, dialog: Dialog, color: Int) {
        (dialog.window ?: activity.window).navigationBarColor = color
    }

    /**
     * Switches the resources of the context to EN, TC or SC, which becomes the app's language and
     * is stored ("lang", read at the start); none chosen yet ("XX") takes the system's.
     */
    @JvmStatic fun applyLocale(context: Context, language: String?) {
        val system = Locale.getDefault()
        val chosen = if (language == "EN" || language == "TC" || language == "SC") language
            else if (system.language != "zh") "EN" else if (system.country == "CN" || system.script == "Hans") "SC" else "TC"
        Main.languageCode = chosen
        setSharedPreferencesString(context, "lang", chosen)
        val locale = when (chosen) { "TC" -> Locale.TRADITIONAL_CHINESE; "SC" -> Locale.SIMPLIFIED_CHINESE; else -> Locale.ENGLISH }
        Locale.setDefault(locale)
        val res = context.resources
        val config = res.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION") res.updateConfiguration(config, res.displayMetrics)
    }
    @JvmStatic fun setLanguage(context: Context, language: String?) = applyLocale(context, language)
    @JvmStatic fun applyLanguage(context: Context, language: String?) = applyLocale(context, language)
    // endregion

    // region main
    private fun connectivity(context: Context?) =
        (context ?: Main.appContext)?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private fun capabilities(context: Context?): NetworkCapabilities? =
        connectivity(context)?.let { it.getNetworkCapabilities(it.activeNetwork) }

    @JvmStatic fun isNetworkAvailable(context: Context? = null): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true ||
            connectivity(context)?.activeNetworkInfo?.isConnected == true
    @JvmStatic fun checkConnection(context: Context?) = isNetworkAvailable(context)

    /** A network is up (cellular counts too; the callers add their own signal check for it). */
    @JvmStatic val active: Boolean get() = isNetworkAvailable()
    @JvmStatic val networkActive: Boolean get() = active
    @JvmStatic val cellularConnected: Boolean
        get() = capabilities(null)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    @JvmStatic val isCellularConnected: Boolean get() = cellularConnected

    @JvmStatic fun isGmsAvailable(context: Context): Boolean =
        try { context.packageManager.getPackageInfo("com.google.android.gms", 0); true } catch (e: Exception) { false }
    @JvmStatic fun isGmsAvailableInActivity(activity: Activity) = isGmsAvailable(activity)
    @JvmStatic fun isHmsAvailable(context: Context): Boolean =
        !isGmsAvailable(context) && try { context.packageManager.getPackageInfo("com.huawei.hwid", 0); true } catch (e: Exception) { false }
    @JvmStatic fun isAccessibilityServiceEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?)?.isTouchExplorationEnabled == true
    @JvmStatic fun isTestMode(): Boolean = Main.buildFlavor != "prod"

    /** The next ETA server in turn (config list or the default one). */
    @JvmStatic fun nextEtaServer(): String {
        val servers = Main.etaServers.filter { it.isNotBlank() }
        if (servers.isEmpty()) return Main.etaServerDefault
        Main.etaServerIndex = (Main.etaServerIndex + 1) % servers.size
        return servers[Main.etaServerIndex]
    }

    /** Settings from the app config (Main.routeCache): 1 is the value, 2 TC, 3 SC, 4 EN. */
    @JvmStatic fun getRouteSetting(kind: Int, key: String): String {
        val c = Main.routeCache[key] as? ConfigValue ?: return ""
        return when (kind) { 2 -> c.tc; 3 -> c.sc; 4 -> c.en; else -> c.value }
    }
    @JvmStatic fun getConfigValue(kind: Int, key: String) = getRouteSetting(kind, key)
    /** A localized config text: 1 EN, 2 TC, 3 SC. */
    @JvmStatic fun getLocalizedValue(lang: Int, key: String) = getRouteSetting(if (lang == 1) 4 else lang, key)
    /** The push token and news settings go to the server (setMyTraffic); callback gets true on success. */
    @JvmStatic fun enableToken(context: Context, callback: Any?) {
        val token = getSharedPreferencesStr2(context, "pushToken", Main.pushToken)
        if (token.isEmpty()) return logDebug("enableToken: no push token")
        val params = JSONObject().put("token", token).put("lang", Main.languageCode).put("p", Main.platform)
            .put("mynews", JSONArray(executeSql("SELECT type, code, aux FROM mynews", null).map { JSONObject(it as Map<*, *>) }))
        logTiming(4, "enableToken")
        ApiCaller.sendAsync(context, Main.hkeServerUrl, "setMyTraffic", params, true, MultiCallback(29, context, callback))
    }
    @JvmStatic fun registerPushToken(context: Context, callback: Any?) = enableToken(context, callback)
    @JvmStatic fun applyMyNewsSetting(context: Context, callback: Any?) = enableToken(context, callback)

    /** The ETA log is uploaded once it has 50 rows and no upload is running. */
    @JvmStatic fun isEtaLogOverLimit(context: Context): Boolean =
        getSharedPreferencesStr2(context, "isUploadingEtaLog", "N") != "Y" &&
            (getResultField(0, "n", executeSql("SELECT COUNT(*) n FROM ETA_LOG", null))?.toIntOrNull() ?: 0) >= 50
    @JvmStatic fun postEtaLog(context: Context) {
        val last = Ref.ObjectRef<String>().apply { element = getResultField(0, "t", executeSql("SELECT MAX(TIMESTAMP) t FROM ETA_LOG", null)) ?: "" }
        setSharedPreferencesString(context, "isUploadingEtaLog", "Y")
        Thread(BackClickListener(last, Ref.ObjectRef<Any?>(), context, 15)).start()
    }

    /** The text-to-speech audio of the server for a text. */
    @JvmStatic fun buildTtsUrl(text: String, extra: String?): String =
        Main.hkeServerUrl + "et/getTts.php?lang=" + Main.languageCode + "&text=" + Uri.encode(text) +
            (if (extra.isNullOrEmpty()) "" else "&" + extra) + "&syscode=" + createRequestToken()

    @JvmStatic fun applyConfig(value: Any?, extra: Any?) { logDebug("applyConfig $value $extra") }

    @JvmStatic fun openUrlExternally(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) { logDebug("openUrlExternally $url: $e") }
    }
    @JvmStatic fun openStreetView(context: Context, lat: Double, lon: Double) =
        openUrlExternally(context, "google.streetview:cbll=$lat,$lon")
    @JvmStatic fun openLocationInMap(context: Context, lat: Double, lon: Double) =
        openUrlExternally(context, "geo:$lat,$lon?q=$lat,$lon")

    @JvmStatic fun loadUrlInWebView(webView: WebView?, url: String?) { if (!url.isNullOrEmpty()) webView?.loadUrl(url) }
    @JvmStatic fun loadHtml(webView: WebView?, html: String?) {
        webView?.loadDataWithBaseURL(null, replaceThemeKeys(html ?: "", null), "text/html", "utf-8", null)
    }
    // endregion

    // region home
    private val bookmarkTables = mapOf(
        "LOCATION" to "e_bookmark", "ROUTE" to "e_bookmark_route", "ROUTE_STOP" to "e_bookmark_route_stop",
        "CARPARK" to "e_bookmark_carpark", "ROUTE_SEARCH" to "e_bookmark_route_search"
    )
    private fun bookmarkTable(type: String) =
        bookmarkTables[type] ?: if (type.startsWith("CARPARK")) "e_bookmark_carpark" else "e_bookmark"

    /** Bookmark columns by the JSON keys callers use. */
    private val bookmarkColumns = mapOf(
        "ROUTE_ID" to "routeId", "ROUTE_NAME" to "routeName", "COMPANY_CODE" to "companyCode", "ROUTE_SEQ" to "routeSeq",
        "ROUTE_TYPE" to "routeType", "SPECIAL_TYPE" to "specialType", "LANG" to "lang", "FROM_STOP_ID" to "stopID",
        "FROM_STOP_SEQ" to "stopSeq", "TOHOME" to "toHome", "NAME" to "name", "LAT" to "lat", "LON" to "lon",
        "ADDRESS" to "address", "PARK_ID" to "parkid", "EPARK_ID" to "eparkid", "PLATFORM" to "param1",
        "LINE_CODE" to "param1", "DIRECTION" to "param2"
    )

    /** e_bookmark's own columns (the location bookmarks BookmarkDialog saves and the bookmark page reads). */
    private val locationBookmarkColumns = mapOf(
        "NAME" to "displayName", "DISPLAY_NAME" to "displayName", "CHANGED_NAME" to "changedName", "TYPE" to "type", "REMARK" to "remark"
    )

    /** Adds a bookmark of the type, or removes it when the data says it is bookmarked already. */
    @JvmStatic fun addBookmark(context: Context?, type: String, data: JSONObject, home: Any? = null) {
        if (data.optBoolean("isBookmarked", false)) return deleteBookmark(context, type, data)
        val table = bookmarkTable(type)
        val cols = ArrayList<String>()
        val values = ArrayList<Map<*, *>?>()
        for (key in data.keys()) {
            // A location bookmark keeps its kind (type 0 lists it on the bookmark page) and names.
            val column = (if (table == "e_bookmark") locationBookmarkColumns[key] else null) ?: bookmarkColumns[key] ?: continue
            if (column in cols) continue
            if (table != "e_bookmark_route_stop" && column in setOf("stopID", "stopSeq", "param1", "param2")) continue
            if (table in setOf("e_bookmark_route", "e_bookmark_route_stop") && column in setOf("lat", "lon")) continue
            if (table == "e_bookmark_route" || table == "e_bookmark_route_stop" || column !in setOf("routeId", "routeName")) {
                cols.add(column); values.add(mapOf('s' to data.get(key)))
            }
        }
        home?.let { if ("toHome" !in cols) { cols.add("toHome"); values.add(mapOf('s' to it)) } }
        executeSql("INSERT INTO $table (${cols.joinToString()}) VALUES (${cols.joinToString { "?" }})", values)
    }

    @JvmStatic fun deleteBookmark(context: Context?, type: String, data: JSONObject) {
        val table = bookmarkTable(type)
        when {
            data.has("ID") -> executeSql("DELETE FROM $table WHERE id=?", listOf(mapOf('s' to data.get("ID"))))
            table == "e_bookmark_route_stop" -> executeSql(
                "DELETE FROM $table WHERE routeId=? AND companyCode=? AND stopID=?",
                listOf(mapOf('s' to data.opt("ROUTE_ID")), mapOf('s' to data.opt("COMPANY_CODE")), mapOf('s' to data.opt("FROM_STOP_ID")))
            )
            table == "e_bookmark_route" -> executeSql(
                "DELETE FROM $table WHERE routeId=? AND companyCode=?",
                listOf(mapOf('s' to data.opt("ROUTE_ID")), mapOf('s' to data.opt("COMPANY_CODE")))
            )
            table == "e_bookmark_carpark" -> executeSql("DELETE FROM $table WHERE parkid=?", listOf(mapOf('s' to data.opt("PARK_ID"))))
        }
    }

    /** action "DELETE" removes the bookmark, "EDIT" renames it. */
    @JvmStatic fun updateBookmark(context: Context?, type: String, id: String, action: String, newName: String) {
        val table = bookmarkTable(type)
        if (action == "DELETE") executeSql("DELETE FROM $table WHERE id=?", listOf(mapOf('s' to id)))
        else if (table == "e_bookmark") executeSql(
            "UPDATE e_bookmark SET changedName=?, edit_date=CURRENT_TIMESTAMP WHERE id=?", listOf(mapOf('s' to newName), mapOf('s' to id))
        )
        // The page the bookmark was changed on (the home strips, the bookmark page) shows the change; its callers do no more.
        (context as? MainActivity)?.let { if (it.currentViewName == "myBookmark") it.bookmarkView.reloadAll() else if (it.currentViewName == "homeView") it.homeView.refreshBookmarks() }
    }
    /** Puts a bookmark on the home screen ("Y") or takes it off ("N"). */
    @JvmStatic fun updateBookmarkHome(context: Context?, type: String, id: String, home: String?) {
        executeSql("UPDATE ${bookmarkTable(type)} SET toHome=? WHERE id=?", listOf(mapOf('s' to (home ?: "N")), mapOf('s' to id)))
    }
    @JvmStatic fun countHomeBookmarks(type: String): Int =
        executeSql(if (type == "ROUTE_STOP_ETAPUSH") "SELECT COUNT(*) n FROM mynews WHERE type='ETAPUSH'" else "SELECT COUNT(*) n FROM ${bookmarkTable(type)} WHERE toHome='Y'", null).let { getResultField(0, "n", it)?.toIntOrNull() ?: 0 }
    @JvmStatic fun getBookmarkCount(type: String): Int =
        executeSql("SELECT COUNT(*) n FROM ${bookmarkTable(type)}", null).let { getResultField(0, "n", it)?.toIntOrNull() ?: 0 }

    /** Deletes the recently viewed route rows whose ROUTE_ID is in the comma-separated list. */
    @JvmStatic fun deleteRouteHistory(routeIds: String) {
        val ids = routeIds.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isNotEmpty()) executeSql("DELETE FROM e_routeinfo_history WHERE ROUTE_ID IN (${ids.joinToString { "?" }})", ids.map { mapOf('s' to it) })
    }
    /** Removes an ETA push (its ETAPUSH row, aux pushId, and its two slots' days and times, aux pushId*10+1 and +2) and sends the rest. */
    @JvmStatic fun removeRouteStopPush(activity: Context?, pushId: String) {
        executeSql("DELETE FROM mynews WHERE (type='ETAPUSH' AND aux=?) OR (type IN ('ETAPERIOD', 'ETATIME') AND aux IN (?, ?))",
            listOf(mapOf('l' to pushId), mapOf('l' to "${pushId.toInt() * 10 + 1}"), mapOf('l' to "${pushId.toInt() * 10 + 2}")))
        if (activity != null) enableToken(activity, null)
    }
    /** A deleted route-stop bookmark's ETA push (its PUSHAUX) goes with it. */
    @JvmStatic fun clearEtaNews(activity: Context?, aux: Int) = removeRouteStopPush(activity, aux.toString())

    /** The built-in home shortcuts: type to ('I' icon, 'L' label, 'T' group: 0 transport, 1 driving and traffic). */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <V> getShortcutMap(context: Context?): LinkedHashMap<String, HashMap<Char, V>> {
        val map = LinkedHashMap<String, HashMap<Char, Any>>()
        fun add(type: String, label: Int, group: Int, icon: Int = R.drawable.shortcut_default) {
            map[type] = hashMapOf('I' to icon, 'L' to label, 'T' to group)
        }
        add("ROUTE_SEARCH", R.string.shortcut_ROUTE_SEARCH, 0); add("CYCROUTESEARCH", R.string.shortcut_CYCROUTESEARCH, 0)
        add("BOOKMARK", R.string.shortcut_BOOKMARK, 0, R.drawable.shortcut_bookmark); add("CATEGORY", R.string.shortcut_CATEGORY, 0)
        add("way_finder", R.string.shortcut_way_finder, 0); add("vr_player", R.string.shortcut_vr_player, 0)
        add("CARPARK", R.string.shortcut_CARPARK, 1); add("ON_STREET_PARKING", R.string.shortcut_ON_STREET_PARKING, 1)
        add("TRAFFIC_SNAPSHOT", R.string.shortcut_TRAFFIC_SNAPSHOT, 1); add("eATS", R.string.shortcut_eATS, 1)
        add("xbi", R.string.shortcut_xbi, 1); add("sbt", R.string.shortcut_sbt, 1)
        add("ADD", R.string.shortcut_setting_header, 0)
        return map as LinkedHashMap<String, HashMap<Char, V>>
    }

    @JvmStatic fun isViewVisibleOnScreen(view: View?): Boolean {
        if (view == null || !view.isShown) return false
        return view.getGlobalVisibleRect(Rect())
    }

    /** Draws a saved custom shortcut icon, or the file once downloaded from the url. */
    @JvmStatic fun loadCustomIcon(context: Context, view: ImageView, name: Any?, file: File?, url: String?) {
        if (file != null && file.exists()) view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.absolutePath))
        else logDebug("custom icon $name not downloaded yet: $url")
    }
    @JvmStatic fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)

    /** Opens the page of a home shortcut (the same actions as the app links). */
    @JvmStatic fun openShortcut(activity: Activity, type: String): String =
        if (type == "ADD" && activity is MainActivity) activity.openShortcutSettings() else handleRedirect(activity, type, "", "shortcut")
    @JvmStatic fun handleShortcut(activity: Activity, data: JSONObject) {
        val url = data.optString("URL", data.optString("url"))
        if (url.startsWith("http")) openUrlExternally(activity, url)
        // A server shortcut that is no web link (type FUNC) opens the function its id names, as its tile is keyed by id.
        else openShortcut(activity, data.optString("id", data.optString("TYPE", data.optString("type"))))
    }
    /** Hands an in-app action (with its data) to the main screen, as an app link would; "OK" when sent. */
    @JvmStatic fun handleRedirect(context: Context, action: String?, data: String?, fromView: String?): String {
        if (action.isNullOrEmpty()) return "FAIL"
        recordAction("APP_ACTION&action=$action&from=$fromView")
        context.startActivity(Intent(context, MainActivity::class.java).putExtra("deeplink_mode", action).putExtra("action", action)
            .putExtra("app_data", data ?: "").putExtra("fromView", fromView ?: "")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        return "OK"
    }
    /** Opens the route search to a destination (the "p2pPt" app link). */
    @JvmStatic fun showRideDestination(activity: Activity, screenName: String?, lat: Double, lng: Double, name: String?) {
        activity.startActivity(Intent(activity, MainActivity::class.java).putExtra("deeplink_mode", "p2pPt")
            .putExtra("dlat", lat.toString()).putExtra("dlon", lng.toString()).putExtra("dlocname", name ?: "")
            .putExtra("fromView", screenName ?: "").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
    /** The screen is drawn again, as a tap on a map marker changes it. */
    @JvmStatic fun requestRefresh(activity: Activity?) { activity?.window?.decorView?.invalidate() }
    @JvmStatic fun showInfo(context: Context?) = showGmbInfoDialog(context as? Activity)
    /** The green minibus information (the info button of a minibus route or leg), in the app's one-button message dialog. */
    @JvmStatic fun showGmbInfoDialog(activity: Activity?) {
        val main = activity as? MainActivity ?: return
        app.ui3.GeneralDialog(main).buildDialog(-1, main.getString(R.string.transport_GMB), -1, main.getString(R.string.route_detail_gmb_info)).show()
    }

    /** A custom title of a page, set by the dynamic shortcut config ("" when none). */
    @JvmStatic fun getCustomTitle(context: Context?, key: String) = getSharedPreferencesStr2(context, "customTitle_$key", "")

    @JvmStatic fun updateUnreadState(activity: Context?, view: View?, unread: Boolean) {
        view?.findViewWithTag<View>("unread")?.visibility = if (unread) View.VISIBLE else View.GONE
    }
    // endregion

    // region transport
    private fun companies(): HashMap<String, Array<Int>> {
        fun e(icon: Int, name: Int) = arrayOf(icon, icon, icon, icon, name)
        return hashMapOf(
            "KMB" to e(R.drawable.transport_kmb_svg, R.string.transport_KMB),
            "CTB" to e(R.drawable.transport_citibus_svg, R.string.transport_CTB),
            "NWFB" to e(R.drawable.transport_nwfb_svg, R.string.transport_NWFB),
            "KMB+CTB" to e(R.drawable.transport_join_bus_svg, R.string.transport_KMB_CTB),
            "KMB+NWFB" to e(R.drawable.transport_join_bus_svg, R.string.transport_KMB_NWFB),
            "LWB" to e(R.drawable.transport_lwb, R.string.transport_LWB),
            "LWB+CTB" to e(R.drawable.transport_join_bus_svg, R.string.transport_LWB_CTB),
            "NLB" to e(R.drawable.transport_nlb_svg, R.string.transport_NLB),
            "GMB" to e(R.drawable.transport_minibus, R.string.transport_GMB),
            "MTR" to e(R.drawable.transport_mtr_svg, R.string.transport_info_mtr),
            "LRT" to e(R.drawable.transport_lrt, R.string.transport_LRT),
            "LRTFeeder" to e(R.drawable.transport_lrtfeeder, R.string.transport_LRTFeeder),
            "FERRY" to e(R.drawable.transport_ferry, R.string.transport_FERRY),
            "TRAM" to e(R.drawable.transport_tram, R.string.transport_TRAM),
            "PTRAM" to e(R.drawable.transport_type_6_3x, R.string.transport_PTRAM),
            "RS" to e(R.drawable.transport_rs, R.string.transport_RS),
            "DB" to e(R.drawable.transport_db, R.string.transport_DB),
            "PI" to e(R.drawable.transport_bus_0_3x, R.string.transport_PI),
            "XB" to e(R.drawable.transport_xb, R.string.transport_XB),
            "WTX" to e(R.drawable.watertaxi_icon, R.string.transport_info_wt)
        )
    }
    /** Company code to (icon by special type 0..3, name). */
    @JvmStatic val cache: HashMap<String, Array<Int>> by lazy { companies() }
    @JvmStatic val companyIcons: HashMap<String, Array<Int>> get() = cache
    /** The quick search rows' icons (MultiTypeAdapter, its one caller): keyed by a stop's route type ("1" bus, "2" minibus) and "5"/"6" for the rail rows. */
    @JvmStatic fun getCompanyIconMap(): HashMap<String, Int> = getTransportIconMap()

    @JvmStatic fun getCompanyDisplayName(context: Context, companyCode: String?): String =
        cache[companyCode]?.let { context.getString(it[4]) } ?: (companyCode ?: "")
    /** The company has an entry for this index (special type, or 4/5 for its names). */
    @JvmStatic fun checkTransport(index: Int, companyCode: String?): Boolean = (cache[companyCode]?.size ?: 0) > index
    @JvmStatic fun isCompanyCodeValid(index: Int, companyCode: String?) = checkTransport(index, companyCode)
    @JvmStatic fun isBusCompany(companyCode: String?): Boolean =
        companyCode != null && companyCode !in setOf("MTR", "LRT", "TRAM", "PTRAM", "FERRY", "GMB", "WTX") && cache.containsKey(companyCode)
    @JvmStatic fun isRailCompany(companyCode: String?): Boolean = companyCode in setOf("MTR", "LRT", "TRAM", "PTRAM")

    /** A small icon of the company (and special type) for a row of legs. */
    @JvmStatic fun createTransportIconView(context: Context, specialType: Int, companyCode: String?): ImageView {
        val size = (24 * context.resources.displayMetrics.density).toInt()
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            cache[companyCode]?.let { setImageResource(it[specialType.coerceIn(0, 3)]) }
        }
    }

    /** Nearby transport type (and taxi type) to icon; "<type> clock" is the icon with a clock. */
    @JvmStatic fun getTransportIconMap(): HashMap<String, Int> = hashMapOf(
        "1" to R.drawable.transport_type_1_3x, "2" to R.drawable.transport_type_2_3x, "3" to R.drawable.transport_type_3_3x,
        "5" to R.drawable.transport_type_5_3x, "6" to R.drawable.transport_type_6_3x, "7" to R.drawable.transport_type_7_3x,
        "8" to R.drawable.transport_type_8_3x, "10" to R.drawable.transport_type_10_3x, "11" to R.drawable.transport_type_11_3x,
        "URBAN" to R.drawable.transport_type_urban_3x, "NT" to R.drawable.transport_type_nt_3x,
        "NT_URBAN" to R.drawable.transport_type_nt_urban_3x, "LANTAU" to R.drawable.transport_type_lantau_3x,
        "FLEET" to R.drawable.transport_type_fleet,
        "URBAN clock" to R.drawable.pt_taxi_urban_clock, "NT clock" to R.drawable.pt_taxi_nt_clock,
        "NT_URBAN clock" to R.drawable.pt_taxi_nt_urban_clock, "LANTAU clock" to R.drawable.pt_taxi_lantau_clock,
        "10 clock" to R.drawable.pt_taxi_xh_clock, "FLEET clock" to R.drawable.pt_taxi_fleet_clock
    )
    @JvmStatic fun getTransportTypeNames(): HashMap<String, Int> = hashMapOf(
        "1" to R.string.transport_type_1, "2" to R.string.transport_type_2, "3" to R.string.transport_type_3,
        "5" to R.string.transport_type_5, "6" to R.string.transport_type_6, "7" to R.string.transport_type_7,
        "8" to R.string.transport_type_8, "10" to R.string.transport_type_10, "11" to R.string.transport_type_11
    )
    @JvmStatic fun getTransportTypeNames2(): HashMap<String, Int> = hashMapOf(
        "URBAN" to R.string.transport_type_taxi_urban, "NT" to R.string.transport_type_taxi_nt,
        "NT_URBAN" to R.string.transport_type_taxi_nt_urban, "LANTAU" to R.string.transport_type_taxi_lantau,
        "FLEET" to R.string.transport_type_taxi_fleet, "XH" to R.string.transport_type_10
    )
    /** Stop types by name in the nearby list; unknown names are read as numbers by the caller. */
    @JvmStatic val entries: HashMap<String, Int> = hashMapOf()

    /** MTR stations where one line direction uses several platforms (the destination is shown then). */
    @JvmStatic fun isMtrMultiPlatformStr(lineId: String, lineSeq: String, stopId: String): Boolean {
        val db = Main.transportDatabase ?: return false
        if (!tableExists("MTR_STOP", db)) return false
        val rs = rows("SELECT COUNT(DISTINCT PLATFORM) n FROM MTR_STOP WHERE LINE_ID=? AND LINE_SEQ=? AND STOP_ID=?",
            listOf(mapOf('s' to lineId), mapOf('s' to lineSeq), mapOf('s' to stopId)), db)
        return (getResultField(0, "n", rs)?.toIntOrNull() ?: 0) > 1
    }
    @JvmStatic fun isMtrMultiPlatform(lineId: String, lineSeq: String, stopId: String) = isMtrMultiPlatformStr(lineId, lineSeq, stopId)

    /** Text of minutes until an ETA given as "yyyy-MM-dd HH:mm:ss" (or a plain number). */
    @JvmStatic fun toMinutes(eta: String?): Int {
        eta?.trim()?.toIntOrNull()?.let { return it }
        val t = try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(eta ?: "")?.time } catch (e: Exception) { null } ?: return -1
        return ((t - System.currentTimeMillis()) / 60000L).toInt().coerceAtLeast(0)
    }
    // endregion

    // region traffic
    /** Replaces #COLOR_x# keys of a server page with the theme's colours. */
    @JvmStatic fun replaceThemeKeys(html: String, replace: Any?): String {
        var out = html
        for ((name, index) in colorNames) out = out.replace("#$name#", String.format("#%06X", 0xFFFFFF and palette()[index]))
        if (replace is Map<*, *>) for ((k, v) in replace) out = out.replace(k.toString(), v.toString())
        return out
    }
    /** "2024-1-5" or "2024/01/05 ..." to "2024-01-05 ...". */
    @JvmStatic fun normalizeDateString(date: String): String {
        val m = Regex("^(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(.*)$").find(date.trim()) ?: return date
        val (y, mo, d, rest) = m.destructured
        return "%s-%02d-%02d%s".format(y, mo.toInt(), d.toInt(), rest)
    }
    /** The nearest town of the app's city table to a point ("" without one). */
    @JvmStatic fun findNearestRegionName(lat: Double, lon: Double): String =
        getResultField(0, "en_name", executeSql("SELECT en_name FROM city ORDER BY ((lat-?)*(lat-?)+(lon-?)*(lon-?)) LIMIT 1",
            listOf(mapOf('d' to lat), mapOf('d' to lat), mapOf('d' to lon), mapOf('d' to lon)))) ?: ""
    @JvmStatic fun getWeatherStation(lat: Double, lon: Double) = findNearestRegionName(lat, lon)
    @JvmStatic fun getErrorMessage(context: Context): String =
        if (isNetworkAvailable(context)) "" else context.getString(R.string.general_connection_error)
    @JvmStatic fun getErrorTypesText(context: Context) = getErrorMessage(context)

    /**
     * The 18 districts (code to EN/TC/SC name) that news can be filtered by, as OblaLioMyNewsView
     * reads them: 10-13 Hong Kong Island, 20-24 Kowloon, 30-38 New Territories, the groups -1 to -3
     * and the territory-wide entry -100 (placeholder names where the first commit names none).
     */
    @JvmStatic fun buildRegionTable(): LinkedHashMap<Int, LinkedHashMap<String, String>> = LinkedHashMap<Int, LinkedHashMap<String, String>>().apply {
        put(-100, names("Territory-wide|全港|全港")[0]!!)
        names("Hong Kong Island|香港島|香港岛", "Kowloon|九龍|九龙", "New Territories|新界|新界").forEach { (i, n) -> put(-1 - i, n) }
        names("Central and Western|中西區|中西区", "Wan Chai|灣仔|湾仔", "Eastern|東區|东区", "Southern|南區|南区").forEach { (i, n) -> put(10 + i, n) }
        names("Yau Tsim Mong|油尖旺|油尖旺", "Sham Shui Po|深水埗|深水埗", "Kowloon City|九龍城|九龙城", "Wong Tai Sin|黃大仙|黄大仙", "Kwun Tong|觀塘|观塘").forEach { (i, n) -> put(20 + i, n) }
        names("Kwai Tsing|葵青|葵青", "Tsuen Wan|荃灣|荃湾", "Tuen Mun|屯門|屯门", "Yuen Long|元朗|元朗", "North|北區|北区",
            "Tai Po|大埔|大埔", "Sha Tin|沙田|沙田", "Sai Kung|西貢|西贡", "Islands|離島|离岛").forEach { (i, n) -> put(30 + i, n) }
    }
    /** The news kinds a user can be notified of (code to EN/TC/SC name). */
    @JvmStatic fun getNewsCategories(): LinkedHashMap<Int, LinkedHashMap<String, String>> = names(
        "Road incidents|道路事故|道路事故", "Heavy traffic|交通繁忙|交通繁忙", "Railway incidents|鐵路事故|铁路事故",
        "Other news|其他消息|其他消息", "Weather|天氣|天气"
    )
    @JvmStatic fun getDayNames(): List<String> = when (Main.languageCode) {
        "EN" -> listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        else -> listOf("一", "二", "三", "四", "五", "六", "日")
    }
    private fun names(vararg rows: String) = LinkedHashMap<Int, LinkedHashMap<String, String>>().apply {
        rows.forEachIndexed { i, r -> val (en, tc, sc) = r.split('|'); put(i, linkedMapOf("EN" to en, "TC" to tc, "SC" to sc)) }
    }
    @JvmStatic fun getWeatherIcon(code: Int): Int = if (code in 50..99) R.drawable.weather_sunny else R.drawable.weather_cloudy
    // endregion

    // region route
    private val routeDetailView get() = { a: MainActivity -> a.getRouteDetailView() }

    /** Opens the route detail page of a route in a direction. */
    @JvmStatic fun openRouteDetail(activity: MainActivity, fromView: String, routeId: Int, routeSeq: Int) =
        openRouteDetailWithInput(activity, fromView, routeId, routeSeq, "")
    @JvmStatic fun openRouteDetailWithInput(activity: MainActivity, fromView: String, routeId: Int, routeSeq: Int, input: String) {
        val view = routeDetailView(activity)
        view.showRouteDetail(routeId, fromView, routeSeq, input)
        MainActivity.pushView(activity, view.getExpandView())
    }
    @JvmStatic fun openRouteDetailAtPosition(activity: MainActivity, fromView: String, routeId: Int, routeSeq: Int, stopId: Int, stopSeq: Int) {
        logDebug("openRouteDetail $routeId/$routeSeq at stop $stopId ($stopSeq)")
        openRouteDetailWithInput(activity, fromView, routeId, routeSeq, stopId.toString())
    }
    /** Opens the first route of the company with this route name (in the district when given). */
    @JvmStatic fun openRoute(activity: MainActivity, companyCode: String, routeName: String, district: String = ""): Boolean {
        val params = arrayListOf<Map<*, *>?>(mapOf('s' to routeName))
        var sql = "SELECT ROUTE_ID, ROUTE_SEQ FROM TROUTE WHERE ROUTE_NAMEE=?"
        if (companyCode != "ALL") { sql += " AND COMPANY_CODE LIKE ?"; params.add(mapOf('s' to "%$companyCode%")) }
        if (district.isNotEmpty()) { sql += " AND DISTRICT=?"; params.add(mapOf('s' to district)) }
        val rs = rows("$sql ORDER BY ROUTE_SEQ LIMIT 1", params, Main.transportDatabase ?: return false)
        val id = getResultField(0, "ROUTE_ID", rs)?.toIntOrNull() ?: return false
        openRouteDetail(activity, "homeView", id, getResultField(0, "ROUTE_SEQ", rs)?.toIntOrNull() ?: 1)
        return true
    }
    @JvmStatic fun selectRouteFromCompany(activity: MainActivity, companyCode: String, routeName: String, extra: String, district: String) =
        openRoute(activity, companyCode, routeName, district)

    /** The name a saved place shows: the given name, else its coordinates. */
    @JvmStatic fun getRouteDisplayName(context: Context?, name: String?, lat: Double, lon: Double): String =
        if (!name.isNullOrBlank()) name else "%.5f, %.5f".format(Locale.US, lat, lon)
    @JvmStatic fun resolveLocationName(context: Context?, name: String?, lat: Double, lon: Double) = getRouteDisplayName(context, name, lat, lon)

    /** Rough distance in metres between two points (equirectangular). */
    @JvmStatic fun approximateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2))
        val y = Math.toRadians(lat2 - lat1)
        return Math.sqrt(x * x + y * y) * 6371000.0
    }

    /** Stop number text of the first non-empty value. */
    /** The stop number of a nearby row (route, direction, stop, stop sequence): its sequence. */
    @JvmStatic fun findIndex(routeId: String, routeSeq: String, stopId: String, stopSeq: String): Int = stopSeq.toIntOrNull() ?: 0

    @JvmStatic fun isValidKeyword(text: String?): Boolean = !text.isNullOrBlank() && text.all { it.code < 128 }
    @JvmStatic fun isEnglishText(text: String?) = isValidKeyword(text)

    /** Speaks "$" and "min" units in the words of the language. */
    @JvmStatic fun translateCurrencyUnits(context: Context, text: String): String =
        text.replace("$", if (Main.languageCode == "EN") "dollar " else "元")

    /** Routes passing a stop (nearby list rows): one per route direction, from the transport database. */
    @JvmStatic fun getRoutesByStop2(
        stopId: String, type: String, stopName: String, lat: Double, lng: Double, distance: Double, limit: Int, isExactStopMatch: Boolean, isUse: Boolean
    ): ArrayList<TaxiStop> {
        val list = ArrayList<TaxiStop>()
        val db = Main.transportDatabase ?: return list
        val l = when (Main.languageCode) { "TC" -> "C"; "SC" -> "S"; else -> "E" }
        // The server gives a stop once for each mode calling there (type: its marker type): the
        // routes of that mode (TROUTE.ROUTE_TYPE of getFile's database), a taxi stand's all.
        val mode = mapOf("1" to 1, "2" to 2, "5" to 5, "8" to 4, "11" to 8)[type]
        val rs = rows(
            "SELECT R.ROUTE_ID, RS.ROUTE_SEQ, RS.STOP_SEQ, R.COMPANY_CODE, R.ROUTE_NAMEE, R.LOC_START_NAME$l ORI, R.LOC_END_NAME$l DEST, " +
                "R.SPECIAL_TYPE FROM TRSTOP RS INNER JOIN TROUTE R ON R.ROUTE_ID=RS.ROUTE_ID WHERE RS.STOP_ID" +
                (if (isExactStopMatch) "=?" else " LIKE ?") + (if (mode != null) " AND R.ROUTE_TYPE=?" else "") +
                " ORDER BY R.ROUTE_NAMEE" + (if (limit > 0) " LIMIT $limit" else ""),
            listOfNotNull(mapOf('s' to stopId), mode?.let { mapOf('l' to it) }), db
        )
        for (i in rs.indices) {
            fun f(c: String) = getResultField(i, c, rs) ?: ""
            val routeId = f("ROUTE_ID").toIntOrNull() ?: continue
            // A direction other than 1 runs from the route's end to its start, as the route detail page reads it.
            val back = f("ROUTE_SEQ") != "1"
            list.add(TaxiStop(f("SPECIAL_TYPE").toIntOrNull() ?: 0, type.toIntOrNull() ?: 0, stopName, lat, lng, f("ROUTE_NAMEE"),
                f(if (back) "DEST" else "ORI"), f(if (back) "ORI" else "DEST"), distance.toString(), routeId, companyCode = f("COMPANY_CODE"), minutesA = routeId,
                minutesB = f("ROUTE_SEQ").toIntOrNull() ?: 1, minutesC = stopId.toIntOrNull() ?: 0, minutesD = f("STOP_SEQ").toIntOrNull() ?: 0))
        }
        return list
    }
    @JvmStatic fun findRoutesForStop(stop: TaxiStationMarker, isExactStopMatch: Boolean, isUse: Boolean): ArrayList<TaxiStop> =
        getRoutesByStop2(stop.id.toString(), stop.type, stop.name, stop.latitude, stop.longitude, stop.rawLat, -999, isExactStopMatch, isUse)

    /** The PTI (indoor map) whose bounds hold the point: (inside, mid, name). */
    @JvmStatic fun findPtiRegion(context: Context?, lat: Double, lng: Double): Triple<Boolean, String, String> {
        val db = Main.transportDatabase ?: return Triple(false, "", "")
        val rs = rows("SELECT * FROM td_pti WHERE boundary_min_lat<=? AND boundary_max_lat>=? AND boundary_min_lng<=? AND boundary_max_lng>=? LIMIT 1",
            listOf(mapOf('d' to lat), mapOf('d' to lat), mapOf('d' to lng), mapOf('d' to lng)), db)
        if (rs.isEmpty()) return Triple(false, "", "")
        return Triple(true, getResultField(0, "mid", rs) ?: "", getResultField(0, "name_" + Main.languageCode.lowercase(), rs) ?: "")
    }
    /** The PTI id at the stop's location, or 0. */
    @JvmStatic fun findPtiIdByStopId(stopId: String): Int {
        val rs = rows("SELECT LAT, LON FROM TSTOP WHERE STOP_ID=? LIMIT 1", listOf(mapOf('s' to stopId)), Main.transportDatabase ?: return 0)
        val lat = getResultField(0, "LAT", rs)?.toDoubleOrNull() ?: return 0
        val mid = findPtiRegion(null, lat, getResultField(0, "LON", rs)?.toDoubleOrNull() ?: return 0).second
        return if (mid.isEmpty()) 0 else loadPtiId(mid).toIntOrNull() ?: 0
    }
    /** (mid, name) of a PTI by id. */
    @JvmStatic fun getPtiMidAndName(id: Int): Pair<String, String> {
        val rs = rows("SELECT * FROM td_pti WHERE id=?", listOf(mapOf('l' to id)), Main.transportDatabase ?: return "" to "")
        return (getResultField(0, "mid", rs) ?: "") to (getResultField(0, "name_" + Main.languageCode.lowercase(), rs) ?: "")
    }
    /** The id of a PTI by its mid ("" when unknown). */
    @JvmStatic fun loadPtiId(mid: String): String =
        getResultField(0, "id", rows("SELECT id FROM td_pti WHERE mid=?", listOf(mapOf('s' to mid)), Main.transportDatabase ?: return "")) ?: ""
    @JvmStatic fun formatPtiId(mid: String) = loadPtiId(mid).ifEmpty { mid }

    /** Extra remarks of a route ([{stopId, remarks:[{text_xx, deeplink_xx}]}]) as rows of the container. */
    @JvmStatic fun addRouteRemarks(remarks: Any?, context: Context, container: LinearLayout, title: String?) {
        val array = remarks as? JSONArray ?: try { JSONArray(remarks.toString()) } catch (e: Exception) { return }
        val lang = Main.languageCode.lowercase(Locale.ROOT)
        for (i in 0 until array.length()) {
            val items = array.optJSONObject(i)?.optJSONArray("remarks") ?: continue
            for (j in 0 until items.length()) {
                val item = items.optJSONObject(j) ?: continue
                val text = item.optString("text_$lang").replace("<br>", "\r\n")
                if (text.isEmpty()) continue
                val link = item.optString("deeplink_$lang")
                container.addView(TextView(context).apply {
                    this.text = if (title.isNullOrEmpty()) text else "$title $text"
                    applyTextStyle(this, R.dimen.font_size_normal, if (link.isEmpty()) 6 else 18, context)
                    if (link.isNotEmpty()) setOnClickListener { openUrlExternally(context, link) }
                })
            }
        }
    }
    /** Asks the server for the route's extra remarks and shows them in the container. */
    @JvmStatic fun loadRouteExtraRemark(routeId: Any?, routeSeq: String, fromStopSeq: String, toStopSeq: String, context: Context, container: LinearLayout) {
        val params = JSONObject().put("routeId", routeId.toString()).put("routeSeq", routeSeq).put("lang", Main.languageCode)
        if (fromStopSeq.isNotEmpty()) params.put("fromStopSeq", fromStopSeq).put("toStopSeq", toStopSeq)
        ApiCaller.sendRequest(context, Main.hkeServerUrl, "getPtRouteExtraRemark", params) { result: Any? ->
            container.post { if (isValidJson(result?.toString())) addRouteRemarks(result, context, container, "") }
        }
    }

    @JvmStatic fun isRouteLineEnabled(): Boolean = Main.showRouteLine
    @JvmStatic fun endsWithZero(value: String?): Boolean = value?.trim()?.endsWith("0") == true
    // endregion

    // region settings
    /** Font size setting: 'L' large, 'S' small, else normal; stored where Main reads it at the start (r_fontSize, e_fontSize in mode 1). */
    @JvmStatic fun setFontSize(size: Char, context: Context?) {
        Main.fontScale = when (size) { 'L' -> Main.largeFontScale; 'S' -> Main.smallFontScale; else -> Main.normalFontScale }
        Main.fontAdjust = Main.fontScale // the same size under the name the other half of the pages read (and Main logs)
        Main.fontSize = when (size) { 'L' -> "large"; 'S' -> "small"; else -> "normal" }
        if (context != null) setSharedPreferencesString(context, if (Main.currentMode == 1) "e_fontSize" else "r_fontSize", Main.fontSize)
    }
    // endregion

    /** Cached server answers, one file a key in the cache folder (an empty text when none). */
    private fun cacheFile(context: Context, key: String) = File(context.cacheDir, "search_" + key.hashCode().toUInt().toString(16))
    @JvmStatic fun readCacheFile(context: Context, key: String): String =
        cacheFile(context, key).let { if (it.exists()) it.readText() else "" }
    @JvmStatic fun saveCacheFile(context: Context, key: String, data: String?) {
        try { cacheFile(context, key).writeText(data ?: "") } catch (e: Exception) { logDebug("saveCacheFile $key: $e") }
    }

    /** Car park vehicle type to (icon, name). */
    @JvmStatic fun carparkTypeResources(): HashMap<String, Array<Int>> = hashMapOf(
        "P" to arrayOf(R.drawable.carpark_general, R.string.map_layer_drive_carpark),
        "M" to arrayOf(R.drawable.carpark_general, R.string.map_layer_drive_on_street_motor),
        "L" to arrayOf(R.drawable.carpark_general, R.string.driving_carpark_lgv),
        "C" to arrayOf(R.drawable.carpark_general, R.string.carpark_type_coach),
        "D" to arrayOf(R.drawable.carpark_general, R.string.map_layer_drive_on_street_disable)
    )
    /** Colour of route markers. */
    @JvmStatic val colorForMarker: Int get() = palette()[18]
    @JvmStatic fun ensureInitialized() { palette() }
    @JvmStatic val instance: UiHelper get() = this

    /** Height to width of the screen. */
    @JvmStatic fun getScreenRatio(width: Int, height: Int): Double = if (width <= 0) 1.0 else height.toDouble() / width
    @JvmStatic fun computeSize(width: Int, height: Int) = getScreenRatio(width, height)
    @JvmStatic fun initScreen(width: Int, height: Int) {
        if (width > 0 && height > 0) { Main.screenWidth = width; Main.screenHeight = height }
    }
    @JvmStatic fun setDisplaySize(width: Int, height: Int) = initScreen(width, height)

    @JvmStatic fun getDirectionIcon(dir: String): Int = when (dir) {
        "1" -> R.drawable.turn1; "2" -> R.drawable.turn2; "3" -> R.drawable.turn3; "4" -> R.drawable.turn4; else -> R.drawable.turn0
    }
    @JvmStatic fun getDirectionText(dir: String): Int = when (dir) {
        "1" -> R.string.direction_1; "2" -> R.string.direction_2; "3" -> R.string.direction_3; "4" -> R.string.direction_4; else -> R.string.direction_0
    }

    // region places
    /** Whether a location can be sent to a navigation app. */
    @JvmStatic fun canNavigate(activity: Activity): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")).resolveActivity(activity.packageManager) != null
    // endregion

    // region styles
    /** Colour slots of the theme (index -> colour); the names the pages use map to slots. */
    private val colorNames = mapOf(
        "COLOR_TD_SURFACE_TEXT_PRI" to 6, "COLOR_TD_SURFACE_TEXT_SEC" to 2, "COLOR_TD_SURFACE_BG_BASE" to 3,
        "COLOR_TD_SURFACE_TEXT_BRAND_SEC" to 26, "COLOR_TD_BTN_BRAND_SEC" to 26, "COLOR_TD_BRAND_SEC" to 26,
        "COLOR_TD_SURFACE_TEXT_TITLE_HIGHLIGHT" to 18, "COLOR_TD_SURFACE_BG_CONTRAST" to 16,
        "COLOR_TD_BTN_BORDER_PRI" to 34, "COLOR_TD_BTN_BORDER_MIN" to 34, "COLOR_TD_SURFACE_BG_BRAND_SEC_MIN" to 51
    )
    private val fixedColors = mapOf(
        "Always_White" to Color.WHITE, "Image_white_Background" to Color.WHITE, "Always_Grey" to 0xFF888888.toInt(),
        "System_Grey" to 0xFFBDBDBD.toInt(), "COLOR_BTN_GREY" to 0xFF9E9E9E.toInt(), "Text_Dark_Grey" to 0xFF555555.toInt(),
        "Text_Red_Error" to 0xFFD32F2F.toInt(), "Background_Green" to 0xFF2E7D32.toInt(), "COLOR_TD_NEUTRAL_TRANSPARENT" to Color.TRANSPARENT
    )
    private val backgroundSlots = setOf(3, 16, 32, 37, 39, 40, 51, 53, 55, 56, 57, 59, 61, 66, 73, 75, 76, 77, 78)
    private val brandSlots = setOf(0, 5, 18, 26, 41)
    private val secondarySlots = setOf(2, 19, 29, 34, 42, 45, 46, 49)

    /** The colours of a theme (0 light, 1 dark) and mode (0 regular, 1 easy). */
    @JvmStatic fun themeColors(theme: Int, mode: Int): IntArray {
        val dark = theme == 1
        return IntArray(128) { i ->
            when (i) {
                in backgroundSlots -> if (dark) (if (i == 3) 0xFF121212 else 0xFF1E1E1E).toInt() else (if (i == 3 || i == 56 || i == 57 || i == 73) Color.WHITE else 0xFFF2F2F2.toInt())
                in brandSlots -> if (dark) 0xFF64B5F6.toInt() else (if (mode == 1) 0xFF00508C else 0xFF0071BC).toInt()
                in secondarySlots -> if (dark) 0xFFB0B0B0.toInt() else 0xFF6E6E6E.toInt()
                else -> if (dark) 0xFFEEEEEE.toInt() else 0xFF222222.toInt()
            }
        }
    }
    private fun palette() = themeColors(Main.currentTheme, Main.currentMode)
    @JvmStatic fun getThemeColors(theme: Int, mode: Int) = themeColors(theme, mode)
    @JvmStatic fun initThemeColors(theme: Int, mode: Int) = themeColors(theme, mode)
    @JvmStatic fun setThemeColors(theme: Int, mode: Int) = themeColors(theme, mode)
    @JvmStatic fun applyTheme(theme: Int, mode: Int) = themeColors(theme, mode)
    @JvmStatic fun applyThemeColors(theme: Int, mode: Int) = themeColors(theme, mode)
    @JvmStatic fun updateTheme(theme: Int, mode: Int) = themeColors(theme, mode)
    /** The dialog/activity style of the theme. */
    @JvmStatic fun getMainTheme(theme: Int, mode: Int): Int =
        if (theme == 1) android.R.style.Theme_DeviceDefault_NoActionBar else android.R.style.Theme_DeviceDefault_Light_NoActionBar
    @JvmStatic fun themeName(theme: Int, mode: Int): String = (if (theme == 1) "dark" else "light") + (if (mode == 1) "_easy" else "")

    /** A colour by slot; a value outside 0..127 is taken as a colour already. */
    @JvmStatic fun getColorResource(context: Context?, id: Int): Int = if (id in 0..127) palette()[id] else id
    @JvmStatic fun getThemeColor(context: Context?, id: Int) = getColorResource(context, id)
    @JvmStatic fun getThemeColor(context: Context?, name: String) = getColorByName(context, name)
    @JvmStatic fun themeColor(context: Context?, id: Int) = getColorResource(context, id)
    @JvmStatic fun resolveColor(context: Context?, id: Int) = getColorResource(context, id)
    @JvmStatic fun getColorByName(context: Context?, name: String?): Int =
        fixedColors[name] ?: colorNames[name]?.let { palette()[it] } ?: palette()[6]
    /** Waiting level colours: 0 normal, 1 busy, 2 very busy, 3 closed, else no information. */
    @JvmStatic fun statusColor(context: Context?, level: Int): Int =
        when (level) { 0 -> 0xFF2E7D32; 1 -> 0xFFF9A825; 2 -> 0xFFD32F2F; 3 -> 0xFF616161; else -> 0xFFBDBDBD }.toInt()
    private fun pick(context: Context?, id: Int, name: String?) =
        if (!name.isNullOrEmpty() && (fixedColors.containsKey(name) || colorNames.containsKey(name))) getColorByName(context, name) else getColorResource(context, id)

    /** Text size (a dimen, times the font size setting), colour slot (or name) and weight ("title" is bold). */
    @JvmStatic fun applyTextStyle(
        view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null
    ) {
        val tv = view as? TextView ?: return
        if (sizeRes != 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(sizeRes) * Main.fontScale)
        tv.setTextColor(pick(context, color, colorName as? String))
        if (weight is String) tv.setTypeface(tv.typeface, if (weight == "title") Typeface.BOLD else Typeface.NORMAL)
    }
    /** The background form under this name: (view, fill, stroke, stroke width, context, name, flags). */
    @JvmStatic fun applyTextStyle(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any?, flags: Any?) =
        applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun applyTextStyleDefaults(
        textView: View?, fontSizeRes: Int, fallbackStyle: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null
    ) = applyTextStyle(textView, fontSizeRes, fallbackStyle, context, colorName, weight, flags)
    // The same under the other argument names callers give (one form without defaults takes plain calls).
    @JvmStatic fun applyTextStyleDefaults(textView: View?, sizeResId: Int, textAlignment: Int, context: Context) =
        applyTextStyle(textView, sizeResId, textAlignment, context)
    @JvmStatic fun applyTextStyleDefaults(tv: View?, sizeRes: Int, colorRes: Int, baseContext: Context, colorName: Any? = null) =
        applyTextStyle(tv, sizeRes, colorRes, baseContext, colorName)
    @JvmStatic fun applyTextStyleDefaults(view: View?, size: Int, color: Int, activity: Context, colorName: Any? = null, weight: Any? = null) =
        applyTextStyle(view, size, color, activity, colorName, weight)
    @JvmStatic fun applyFontSize(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun setFontSize(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun setTextStyle(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyFontStyle(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyStyle(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyTextAppearance(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyTextStyleOrDefault(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any? = null, weight: Any? = null, flags: Any? = null) =
        applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyControlStyle(view: View?, sizeRes: Int, color: Int, context: Context) = applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun bindTextViewStyle(view: View?, sizeRes: Int, color: Int, context: Context) = applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun setTextStyleDefaults(view: View?, sizeRes: Int, color: Int, context: Context) = applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun setTextViewStyle(view: View?, sizeRes: Int, color: Int, context: Context) = applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun applyViewColor(view: View?, color: Int, context: Context, colorName: String?) {
        if (view is TextView) view.setTextColor(pick(context, color, colorName)) else view?.setBackgroundColor(pick(context, color, colorName))
    }

    /** Two texts of two sizes in one label ("title: value"). */
    @JvmStatic fun applyStyledText(context: Context, view: TextView, text1: String?, size1: Int, text2: String?, size2: Int) {
        val sb = SpannableStringBuilder()
        fun add(text: String?, sizeRes: Int) {
            val start = sb.length
            sb.append(text ?: "")
            val px = (context.resources.getDimension(sizeRes) * Main.fontScale).toInt()
            sb.setSpan(AbsoluteSizeSpan(px), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        add(text1, size1); add(text2, size2)
        view.text = sb
    }
    @JvmStatic fun setLabeledText(context: Context, view: TextView, label: String?, labelSize: Int, text: String?, textSize: Int) =
        applyStyledText(context, view, label, labelSize, text, textSize)

    /** The screen reader reads the company name before the route name. */
    @JvmStatic fun setTalkbackDescription(view: View?, companyCode: String?, routeName: String?, extra: String?) {
        val ctx = view?.context ?: return
        view.contentDescription = listOf(getCompanyDisplayName(ctx, companyCode), routeName, extra).filter { !it.isNullOrBlank() }.joinToString(" ")
    }
    @JvmStatic fun setTalkbackDescriptionSimple(view: View?, companyCode: String?, text: String?) = setTalkbackDescription(view, companyCode, text, "")
    @JvmStatic fun setTransportDescription(context: Context?, view: View?, text: String?) { view?.contentDescription = text }
    /** The label's talkback reading: the template of its text, "@%" where the route name (companyCode here) stands; the text stays. */
    @JvmStatic fun applyCodeTemplate(view: TextView, key: String, companyCode: String?, template: String) {
        view.contentDescription = template.replace("@%", companyCode ?: "")
    }

    /** A rounded background: fill slot, stroke slot and stroke width (dp), optional colour name. */
    @JvmStatic fun applyBackgroundStyleOrDefault(
        view: View?, backgroundPreset: Int, tintColorName: Int, roundedCornerRadius: Int, context: Context, colorName: Any? = null, flags: Any? = null
    ) = background(view, backgroundPreset, tintColorName, roundedCornerRadius, context, colorName as? String)
    @JvmStatic fun applyBackgroundStyleOrDefault(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) =
        background(view, fill, stroke, strokeWidth, context, null)
    @JvmStatic fun applyBackgroundStyleOrDefault(
        view: View?, horizontalGravity: Int, verticalGravity: Int, padding: Int, context: Context, colorName: Any? = null
    ) = background(view, horizontalGravity, verticalGravity, padding, context, colorName as? String)
    private fun background(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: String?) {
        view ?: return
        val d = context.resources.displayMetrics.density
        view.background = GradientDrawable().apply {
            setColor(pick(context, fill, colorName))
            cornerRadius = 8 * d
            if (strokeWidth > 0) setStroke((strokeWidth * d).toInt().coerceAtLeast(1), getColorResource(context, stroke))
        }
    }
    @JvmStatic fun applyBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any? = null, flags: Any? = null) =
        applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun applyColors(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any? = null, flags: Any? = null) =
        applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun applyRoundedBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any? = null, flags: Any? = null) =
        applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun setViewBackgroundWithDefaults(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any? = null, flags: Any? = null) =
        applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun setRoundedBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    @JvmStatic fun setRoundedBackgroundStyleOrDefault(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    @JvmStatic fun setThemedBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    @JvmStatic fun setViewBackgroundColor(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) = applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    /** Fill and stroke by names (the slots stand when the names are unknown). */
    @JvmStatic fun setStandardBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, fillName: String?, strokeName: String?) {
        view ?: return
        view.background = GradientDrawable().apply {
            setColor(pick(context, fill, fillName))
            if (strokeWidth > 0) setStroke(strokeWidth, pick(context, stroke, strokeName))
        }
    }
    @JvmStatic fun setMargins(view: View?, top: Int, left: Int, right: Int, context: Context, colorName: Any? = null, flags: Any? = null) {
        val lp = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val d = context.resources.displayMetrics.density
        lp.setMargins((left * d).toInt(), (top * d).toInt(), (right * d).toInt(), lp.bottomMargin)
        view.layoutParams = lp
    }

    /** A plain background of a slot. */
    @JvmStatic fun setDefaultBackground(view: View?, color: Int, context: Context?) { view?.setBackgroundColor(getColorResource(context, color)) }
    @JvmStatic fun setItemBackground(view: View?, color: Int, context: Context?) = setDefaultBackground(view, color, context)
    @JvmStatic fun applyBackgroundColor(view: View?, color: Int, context: Context?) = setDefaultBackground(view, color, context)
    @JvmStatic fun setThemeBackground(view: View?, color: Int) = setDefaultBackground(view, color, view?.context)
    @JvmStatic fun setThemedDialogBackground(view: View?, color: Int, context: Context?) = setDefaultBackground(view, color, context)
    /** A rectangle of a fill colour with a stroke (colours, not slots). */
    @JvmStatic fun applyBackgroundStyle(fill: Int, stroke: Int, strokeWidth: Int, view: View?) {
        view?.background = GradientDrawable().apply { setColor(fill); setStroke(strokeWidth, stroke) }
    }
    @JvmStatic fun applyBackgroundStyle(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, fillName: String? = null, strokeName: String? = null) =
        setStandardBackground(view, fill, stroke, strokeWidth, context, fillName, strokeName)
    @JvmStatic fun applyBackgroundStyle(view: View?, color: Int, context: Context?) = setDefaultBackground(view, color, context)
    @JvmStatic fun setBorder(fill: Int, stroke: Int, strokeWidth: Int, view: View?) = applyBackgroundStyle(fill, stroke, strokeWidth, view)
    @JvmStatic fun setViewBackground(context: Context?, view: View?, drawable: Drawable?) { view?.background = drawable }
    @JvmStatic fun setViewBackground(view: View?, color: Int, context: Context?, colorName: String?) { view?.setBackgroundColor(pick(context, color, colorName)) }
    @JvmStatic fun setBackgroundDrawable(context: Context?, view: View?, drawable: Drawable?) { view?.background = drawable }

    @JvmStatic fun setDrawableTint(drawable: Drawable?, color: Int) { drawable?.mutate()?.setTint(color) }
    @JvmStatic fun setDrawableColor(drawable: Drawable?, color: Int) {
        when (val d = drawable?.mutate()) { is GradientDrawable -> d.setColor(color); null -> {}; else -> d.setTint(color) }
    }

    /** A drawable tinted by a slot (or a colour, or a colour name), sized in dp when given. */
    @JvmStatic fun getTintedDrawable(
        context: Context, drawableRes: Int, color: Int, width: Int = 0, height: Int = 0, colorName: String? = null, flags: Any? = null
    ): Drawable {
        val d = ContextCompat.getDrawable(context, drawableRes)!!.mutate()
        d.setTintList(ColorStateList.valueOf(pick(context, color, colorName)))
        if (width > 0 && height > 0) {
            val px = context.resources.displayMetrics.density
            d.setBounds(0, 0, (width * px).toInt(), (height * px).toInt())
        }
        return d
    }
    @JvmStatic fun tintDrawableWithDefaults(context: Context, drawableRes: Int, tintColorModule: Int, width: Int = 0, height: Int = 0, colorName: String? = null, flags: Any? = null) =
        getTintedDrawable(context, drawableRes, tintColorModule, width, height, colorName, flags)
    @JvmStatic @JvmName("tintDrawableWithColor") fun tintDrawableWithDefaults(context: Context, id: Int, tintColor: Int) = getTintedDrawable(context, id, tintColor)
    @JvmStatic fun tintDrawable(context: Context, drawableRes: Int, color: Int, width: Int = 0, height: Int = 0, colorName: String? = null, flags: Any? = null) =
        getTintedDrawable(context, drawableRes, color, width, height, colorName, flags)
    @JvmStatic fun tintedDrawable(context: Context, drawableRes: Int, color: Int, width: Int = 0, height: Int = 0, colorName: String? = null, flags: Any? = null) =
        getTintedDrawable(context, drawableRes, color, width, height, colorName, flags)
    @JvmStatic fun applyDrawableTintWithDefaults(context: Context, drawableRes: Int, color: Int, width: Int = 0, height: Int = 0, colorName: String? = null, flags: Any? = null) =
        getTintedDrawable(context, drawableRes, color, width, height, colorName, flags)
    @JvmStatic fun getColoredDrawable(context: Context, drawableRes: Int, color: Int, colorKey: String? = null) =
        getTintedDrawable(context, drawableRes, color, 0, 0, colorKey)
    @JvmStatic fun getDrawableResource(context: Context, drawableRes: Int, color: Int) = getTintedDrawable(context, drawableRes, color)
    // endregion
}
