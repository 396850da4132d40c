package com.galbefen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.map2.MapTileUtils
import app.util2.UiHelper
import com.galbefen.activity.TipsPagerActivity
import com.galbefen.dao.RouteInfo
import com.galbefen.dao.RouteSearchResult
import com.galbefen.dao.RouteSearchResultItem
import java.io.File
import java.text.DecimalFormat
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * The shared helpers of the map views and the older (elderly mode) screens: map tile arithmetic,
 * files of the map and image cache, preferences, locale and the classic button and header looks.
 */
object Common {
    /** Pixels of one map tile. */
    @JvmField var MAP_TILE_SIZE = 256
    /** Screen density, set from the activity (setScreenAdjust). */
    @JvmField var screenAdjust = 1.0f
    @JvmField var isPortrait = true
    /** Language of the map tiles: EN, TC or SC. */
    @JvmField var lang = "TC"
    @JvmField var KEYWORD_SEARCH_AUTO_COMPLETE_TIME = 1500
    @JvmField var deletingFolder = false
    /** The app's files (map tiles, images, adverts), with a trailing slash. */
    @JvmField var FOLDER_PATH = ""
    /** Files shared with the older versions of the map, with a trailing slash. */
    @JvmField var SHARED_PATH = ""

    // Map tiles (Web Mercator, in tile units at a zoom)
    @JvmStatic fun pow(base: Double, exp: Int): Double = base.pow(exp)
    @JvmStatic fun absoluteX(lon: Double, zoom: Int): Double = (lon + 180.0) / 360.0 * pow(2.0, zoom)
    @JvmStatic fun absoluteY(lat: Double, zoom: Int): Double {
        val r = Math.toRadians(lat)
        return (1.0 - ln(tan(r) + 1.0 / cos(r)) / PI) / 2.0 * pow(2.0, zoom)
    }
    @JvmStatic fun absoluteX2Lon(x: Double, zoom: Int): Double = x / pow(2.0, zoom) * 360.0 - 180.0
    @JvmStatic fun absoluteY2Lat(y: Double, zoom: Int): Double = Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * y / pow(2.0, zoom)))))
    /** The shift between GPS positions and the map. */
    @JvmStatic fun adjlat(): Double = MapTileUtils.latOffset
    @JvmStatic fun adjlon(): Double = MapTileUtils.lngOffset
    @JvmStatic fun pointsDist(x1: Double, y1: Double, x2: Double, y2: Double): Double = sqrt((x1 - x2).pow(2) + (y1 - y2).pow(2))
    /** Metres between two points (haversine), latitude first. */
    @JvmStatic fun LonLatDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(a))
    }
    /** The same with longitude first. */
    @JvmStatic fun calculateDistance(lon1: Double, lat1: Double, lon2: Double, lat2: Double) = LonLatDistance(lat1, lon1, lat2, lon2)
    @JvmStatic fun roundDecimals(value: Double, pattern: String): Double =
        DecimalFormat(pattern).format(value).replace(',', '.').toDoubleOrNull() ?: value

    // Screen, locale, preferences
    @JvmStatic fun setScreenAdjust(activity: Activity) {
        val dm = activity.resources.displayMetrics
        screenAdjust = dm.density
        isPortrait = dm.heightPixels >= dm.widthPixels
        if (FOLDER_PATH.isEmpty()) FOLDER_PATH = activity.filesDir.path + "/"
        if (SHARED_PATH.isEmpty()) SHARED_PATH = (activity.getExternalFilesDir(null) ?: activity.filesDir).path + "/"
    }
    /** Main.lang: 0 English, 1 traditional, 2 simplified Chinese (or the code itself). */
    @JvmStatic fun langCode(lang: String?): String = when (lang) { "0", "EN", "en" -> "EN"; "2", "SC", "sc" -> "SC"; else -> "TC" }
    @JvmStatic fun langIndexConvert(lang: String?): Int = when (langCode(lang)) { "EN" -> 1; "SC" -> 3; else -> 2 }
    @JvmStatic fun updateLocale(lang: String?, context: Context) {
        this.lang = langCode(lang)
        UiHelper.applyLocale(context, this.lang)
    }
    @JvmStatic fun setLocale(context: Context) = updateLocale(getSharedPreferencesStr(context, "lang", lang), context)
    @JvmStatic fun applyLocale(context: Context, language: String?) = UiHelper.applyLocale(context, language)
    @JvmStatic fun getSharedPreferencesStr(context: Context, key: String, defaultValue: String?): String =
        UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun setSharedPreferencesStr(context: Context, key: String, value: String?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun setSharedPreferencesString(context: Context, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    /** The preferred transport mode of the route results is "all" until one is chosen. */
    @JvmStatic fun saveBehindRouteSearchResultSetting(context: Context) {
        val keys = listOf("railway", "bus", "other", "all").map { "saveBehindRouteResultSetting_checkedPreferredTmode_$it" }
        if (keys.none { getSharedPreferencesStr(context, it, "N") == "Y" }) setSharedPreferencesStr(context, keys.last(), "Y")
    }
    @JvmStatic fun recordAction(action: String) = UiHelper.recordAction(action)
    @JvmStatic fun logDebug(message: String) = UiHelper.logDebug(message)
    @JvmStatic fun showToast(context: Context, text: CharSequence?, duration: Int) = Toast.makeText(context, text, duration).show()
    @JvmStatic fun hideSIP(context: Context, view: View?) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
    @JvmStatic fun isNetworkAvailable() = UiHelper.isNetworkAvailable()
    @JvmStatic fun applyTextStyleDefaults(view: View?, sizeRes: Int, color: Int, context: Context) = UiHelper.applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun isStreetViewIntentAvailable(context: Context): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=0,0")).resolveActivity(context.packageManager) != null
    @JvmStatic fun openTutorial(context: Context) = context.startActivity(Intent(context, TipsPagerActivity::class.java))
    /** The native token sent as syscode on the older pages. */
    @JvmStatic fun getSyscode(): String = UiHelper.createRequestToken()
    @JvmStatic fun getOnlineTtsUrl(text: String): String = UiHelper.buildTtsUrl(text, null)

    // Database and companies (the app's helpers)
    @JvmStatic fun getResultField(row: Int, column: String, result: List<*>?) = UiHelper.getResultField(row, column, result)
    @JvmStatic fun queryRows(sql: String, params: List<Map<*, *>?>?, db: app.util2.EtDatabaseHelper?) = UiHelper.queryRows(sql, params, db)
    @JvmStatic fun isCompanyCodeValid(index: Int, companyCode: String?) = UiHelper.isCompanyCodeValid(index, companyCode)

    // Files of the map and image cache
    @JvmStatic fun IsFileExist(path: String): Boolean = File(FOLDER_PATH + path).exists()
    @JvmStatic fun IsSharedFileExist(path: String): Boolean = File(SHARED_PATH + path).exists()
    @JvmStatic fun createdir(path: String): Boolean = File(path).mkdirs()
    @JvmStatic fun removeFile(path: String): Boolean = File(FOLDER_PATH + path).delete()
    @JvmStatic fun deleteFolderContent(folder: File) { folder.listFiles()?.forEach { if (it.isDirectory) deleteFolderContent(it); it.delete() } }
    @JvmStatic fun clearFolder(folder: File) {
        deletingFolder = true
        try { deleteFolderContent(folder) } finally { deletingFolder = false }
    }
    @JvmStatic fun deleteCctvImg() = deleteFolderContent(File(FOLDER_PATH + "cctv/"))
    @JvmStatic fun filenameWithoutExtension(url: String?): String = (url ?: "").substringAfterLast('/').substringBeforeLast('.')
    @JvmStatic fun ConvertBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)
    /** Map tiles are kept AES-encrypted with the map's key. */
    @JvmStatic fun encryptFile(key: ByteArray, bytes: ByteArray): ByteArray = aes(Cipher.ENCRYPT_MODE, key, bytes)
    @JvmStatic fun ConvertBitmapDecrypt(path: String, key: ByteArray): Bitmap? = try {
        val bytes = aes(Cipher.DECRYPT_MODE, key, File(path).readBytes())
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: Exception) { null }
    private fun aes(mode: Int, key: ByteArray, bytes: ByteArray): ByteArray =
        Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key.copyOf(16), "AES")) }.doFinal(bytes)
    @JvmStatic fun getBitmapFromAsset(name: String, context: Context): Bitmap? =
        try { context.assets.open(name).use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
    /** The asset scaled to a width (keeping its shape). */
    @JvmStatic fun getBitmapFromAsset(name: String, context: Context, width: Int): Bitmap? {
        val b = getBitmapFromAsset(name, context) ?: return null
        if (width <= 0 || b.width == 0) return b
        return Bitmap.createScaledBitmap(b, width, (b.height.toLong() * width / b.width).toInt().coerceAtLeast(1), true)
    }
    @JvmStatic fun replaceColor(bitmap: Bitmap, from: Int, to: Int): Bitmap {
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val px = IntArray(out.width * out.height)
        out.getPixels(px, 0, out.width, 0, 0, out.width, out.height)
        for (i in px.indices) if (px[i] == from) px[i] = to
        out.setPixels(px, 0, out.width, 0, 0, out.width, out.height)
        return out
    }

    // Colours and the classic looks
    /** The older screens' colours: 0 title, 1 buttons, 2 lists, 3 pressed, 4 secondary text. */
    @JvmStatic fun getThemeColor(theme: Int): IntArray = when (theme) {
        1 -> intArrayOf(0xFF64B5F6.toInt(), 0xFF1E88E5.toInt(), 0xFF1E1E1E.toInt(), 0xFF424242.toInt(), 0xFFB0B0B0.toInt())
        else -> intArrayOf(0xFF115488.toInt(), 0xFF1C75BC.toInt(), Color.WHITE, 0xFFD8E6F3.toInt(), 0xFF6E6E6E.toInt())
    }
    @JvmStatic fun getThemeColor(context: Context?, index: Int) = UiHelper.getThemeColor(context, index)
    @JvmStatic fun changeBtnBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int) {
        view?.background = rounded(fill, stroke, strokeWidth)
    }
    private fun rounded(fill: Int, stroke: Int, strokeWidth: Int) = GradientDrawable().apply {
        setColor(fill); cornerRadius = 6 * screenAdjust; if (strokeWidth > 0) setStroke(strokeWidth, stroke)
    }
    /** A plain colour, and another while pressed. */
    @JvmStatic fun getStateListDrawable(context: Context, normal: Int, pressed: Int): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressed))
        addState(intArrayOf(), ColorDrawable(if (normal == -1) Color.TRANSPARENT else normal))
    }
    @JvmStatic fun getStateListDrawable(context: Context, normal: Int, resources: Resources): StateListDrawable =
        getStateListDrawable(context, normal, resources.getColor(R.color.e_listitem_selected, null))
    /** A rounded button that takes other colours while pressed. */
    @JvmStatic fun setBtnSelector(context: Context, view: View?, fill: Int, stroke: Int, strokeWidth: Int, pressedFill: Int, pressedStroke: Int, pressedWidth: Int) {
        view?.background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), rounded(pressedFill, pressedStroke, pressedWidth))
            addState(intArrayOf(), rounded(fill, stroke, strokeWidth))
        }
    }
    @JvmStatic fun setBtnSelected(view: View?) { view?.isSelected = true; changeBtnBackground(view, getThemeColor(Main.currentTheme)[1], Color.WHITE, (2 * screenAdjust).toInt()) }
    @JvmStatic fun setBtnNormal(view: View?) { view?.isSelected = false; changeBtnBackground(view, Color.WHITE, getThemeColor(Main.currentTheme)[1], (2 * screenAdjust).toInt()) }
    /** The title bar of an older screen: its colour, the title and the back arrow. */
    @JvmStatic fun updateHeaderUI(context: Context, header: ViewGroup?, theme: Int, title: String?, showBack: Boolean) {
        header ?: return
        header.setBackgroundColor(getThemeColor(theme)[0])
        header.findViewWithTag<TextView>("title")?.text = title
        (header.findViewWithTag<TextView>("title") ?: (0 until header.childCount).map { header.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull())
            ?.apply { text = title; setTextColor(Color.WHITE) }
        header.findViewWithTag<View>("back")?.visibility = if (showBack) View.VISIBLE else View.GONE
    }
    /** Shows the arrow while the list has more below. */
    @JvmStatic fun checkScrollable(list: AbsListView, arrow: View?) {
        list.post { arrow?.visibility = if (list.canScrollVertically(1)) View.VISIBLE else View.GONE }
    }
    @JvmStatic fun checkScrollable_scrollView(scroll: ScrollView, arrow: View?) {
        scroll.post { arrow?.visibility = if (scroll.canScrollVertically(1)) View.VISIBLE else View.GONE }
    }

    // Texts for the screen reader and route labels
    /** Reads codes and symbols out in words ("/" as or, "-" as to). */
    @JvmStatic fun accessConvertContent(text: String?): String = (text ?: "").replace("/", " / ").replace("-", " - ").replace("(", " ").replace(")", " ")
    /** Letters in Chinese text are read one by one. */
    @JvmStatic fun separateLetterForSc(text: String?): String =
        if (langCode(lang) == "EN") text ?: "" else (text ?: "").replace(Regex("([A-Za-z])(?=[A-Za-z])"), "$1 ")
    @JvmStatic fun removeCrossHatching(text: String?): String = (text ?: "").replace("#", "")
    /** A space before a three-digit number, so it is read as a route number. */
    @JvmStatic fun addSpaceToHundred(text: String?): String = (text ?: "").replace(Regex("(?<=\\D)(\\d{3})"), " $1")
    @JvmStatic fun getCompanyName(context: Context, routeType: String?, routeName: String?, companyCode: String?, companyName: String?, mode: Int, district: String?): String =
        if (!companyName.isNullOrEmpty()) companyName else UiHelper.getCompanyDisplayName(context, companyCode)
    /** "Company route": the name a leg or route is shown by. */
    @JvmStatic fun getRouteName(context: Context, routeType: String?, routeName: String?, companyCode: String?, companyName: String?, mode: Int, district: String?): String {
        val company = getCompanyName(context, routeType, routeName, companyCode, companyName, mode, district)
        return if (routeType == "3" || routeType == "8") company + (routeName ?: "") else "$company ${routeName ?: ""}".trim()
    }
    @JvmStatic fun genRouteRemark(context: Context, routeNames: Array<String?>, payments: Array<String?>, fareRemarks: Array<String?>): String =
        routeNames.indices.joinToString("\n") { i -> listOfNotNull(routeNames[i], payments.getOrNull(i), fareRemarks.getOrNull(i)).filter { it.isNotBlank() }.joinToString(": ") }
    @JvmStatic fun mergeRouteInfoArray(a: Array<RouteInfo>?, b: Array<RouteInfo>?): Array<RouteInfo> = (a ?: emptyArray()) + (b ?: emptyArray())
    @JvmStatic fun setRouteCompanyName(context: Context, item: RouteSearchResultItem, view: TextView) {
        view.text = getCompanyName(context, item.getROUTE_TYPE(), item.getROUTE_NM(), item.getCOMPANY_CODE(), item.getCOMPANY_NAME(), 1, "")
    }
    @JvmStatic fun setRouteCompanyName(context: Context, item: RouteInfo, view: TextView, mode: Int) {
        view.text = getCompanyName(context, item.getROUTE_TYPE(), item.getROUTE_NAME(), item.getCompanyCode(), item.getCOMPANYNAME(), mode, item.getDistrict())
    }
    /** The company icon of a route in the view. */
    @JvmStatic fun setRouteBgDrawable(context: Context, routeType: String?, view: ImageView?, specialType: Int, routeName: String?) {
        UiHelper.cache[companyByType(routeType)]?.let { view?.setImageResource(it[specialType.coerceIn(0, 3)]) }
    }
    @JvmStatic fun setRouteBgDrawable_e(context: Context, routeType: String?, view: ImageView?, specialType: Int, routeName: String?) =
        setRouteBgDrawable(context, routeType, view, specialType, routeName)
    private fun companyByType(routeType: String?) = when (routeType) {
        "1" -> "KMB"; "2" -> "GMB"; "3" -> "MTR"; "4" -> "FERRY"; "5" -> "TRAM"; "6" -> "PTRAM"; "7" -> "LRT"; "8" -> "LRTFeeder"; else -> "KMB"
    }
    /** The route number, its colour by company, and the clock and fare marks. */
    @JvmStatic fun setRouteNumber(context: Context, routeType: String?, routeName: String?, view: TextView?, companyCode: String?, mode: Int, leg: Int, clock: Boolean, money: Boolean) {
        view ?: return
        view.text = routeName
        view.setTextColor(if (UiHelper.isRailCompany(companyCode)) getThemeColor(Main.currentTheme)[1] else getThemeColor(Main.currentTheme)[0])
    }
    @JvmStatic fun setRouteIconExtra(context: Context, clock: Boolean, clockView: View?, money: Boolean, moneyView: View?) {
        clockView?.visibility = if (clock) View.VISIBLE else View.GONE
        moneyView?.visibility = if (money) View.VISIBLE else View.GONE
    }

    // region the legacy elderly pages (route search records, version check)
    /**
     * One record of getRouteSearchResult.php as a result: fields joined by "||", first MIX_MODE,
     * WITH_UPDATE_NEWS, TOTAL_IMPED, NO_OF_STOPS, PRICE, SORT_DEFAULT, SORT_TIME, SORT_PRICE and the
     * CCTV flag (Y/N), then per leg the 25 fields of RouteSearchResultItem's constructor in its
     * order (showClock and showMoney as Y/N). Inferred from the callers: the direct, one- and
     * two-transfer parsers differ only in their leg count; id is the record's place in the list.
     */
    private fun splitRouteSearchResult(record: String, id: Int, legs: Int): RouteSearchResult {
        val f = record.split("||")
        fun num(i: Int) = f.getOrNull(i)?.toDoubleOrNull() ?: 0.0
        val result = RouteSearchResult(id, legs, f.getOrElse(0) { "" }, f.getOrElse(1) { "" }, num(2).toInt(), num(3).toInt(), num(4),
            num(5).toInt(), num(6).toInt(), num(7).toInt(), record, f.getOrNull(8) == "Y")
        result.routeSearchResultItems = Array(legs) { leg ->
            val b = 9 + leg * 25
            fun str(i: Int) = f.getOrElse(b + i) { "" }
            fun dbl(i: Int) = str(i).toDoubleOrNull() ?: 0.0
            RouteSearchResultItem(str(0), str(1), str(2), str(3), str(4), str(5), str(6), str(7), str(8), str(9), str(10), str(11), str(12),
                dbl(13), dbl(14), dbl(15), dbl(16), str(17) == "Y", str(18) == "Y", str(19), str(20), str(21), str(22), str(23), str(24))
        }
        result.isHasClock = result.routeSearchResultItems.any { it.isShowClock }
        result.isHasDollar = result.routeSearchResultItems.any { it.isShowMoney }
        return result
    }
    @JvmStatic fun splitRouteSearchResult_direct(record: String, id: Int) = splitRouteSearchResult(record, id, 1)
    @JvmStatic fun splitRouteSearchResult_T1(record: String, id: Int) = splitRouteSearchResult(record, id, 2)
    @JvmStatic fun splitRouteSearchResult_T2(record: String, id: Int) = splitRouteSearchResult(record, id, 3)

    /**
     * Asks the legacy server whether this version should be updated (versioncontrol.php; HttpAsync3
     * adds the version): an answer "message||button" is shown as a one-button prompt, an empty one
     * means the version is current. Inferred from the elderly page's onResume call.
     */
    @JvmStatic fun versionControlCheck(activity: Activity, showDialog: ShowDialog) {
        val task = HttpAsync3(HttpAsync3.getHandler, "")
        task.setHttpResponseHandler { result, _ ->
            val f = result.split("||")
            if (result.isNotEmpty() && !result.contains("ERROR:") && f.size > 1 && !activity.isFinishing) showDialog.showPrompt_oneButton(f[0], f[1], -1)
        }
        task.execute(Main.hkeServerUrl + "versioncontrol.php?lang=" + Main.lang)
    }


    /**
     * The centre and zoom that show all the stops in a view of width x height pixels: {lon, lat,
     * zoom}, the deepest zoom from minZoom up to maxZoom whose span fits (MwyMapView.fitRoute's
     * rule, with its 90 px margin), for the elderly route detail's stop taps.
     */
    @JvmStatic fun fitRoute(stops: Array<com.galbefen.map.Stop?>, width: Int, height: Int, maxZoom: Int, minZoom: Int): DoubleArray {
        val shown = stops.filterNotNull()
        val minLon = shown.minOf { it.lon }; val maxLon = shown.maxOf { it.lon }
        val minLat = shown.minOf { it.lat }; val maxLat = shown.maxOf { it.lat }
        var zoom = minZoom
        for (z in minZoom..maxZoom) {
            val w = (absoluteX(maxLon, z) - absoluteX(minLon, z)) * MAP_TILE_SIZE
            val h = (absoluteY(minLat, z) - absoluteY(maxLat, z)) * MAP_TILE_SIZE
            if (w >= width - 90 * screenAdjust || h >= height - 90 * screenAdjust) break
            zoom = z
        }
        return doubleArrayOf((minLon + maxLon) / 2, (minLat + maxLat) / 2, zoom.toDouble())
    }
    // endregion
}
