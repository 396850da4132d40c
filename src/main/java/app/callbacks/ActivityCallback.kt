/*
 * Routes the result of an asynchronous call to one of sixteen numbered handlers or a default. The
 * caseIndex given to the constructor picks the handler, so each kind of result needs its own
 * instance. Most handlers cast the argument to a String and parse it as JSON. They write the
 * outcome into MainActivity fields, static fields of Main, shared preferences, the shortcut table
 * or files in the database directory, and some then ask the activity to refresh. Each JSON handler
 * catches only JSONException, so a missing key or malformed body ends that handler early and keeps
 * whatever it had already written.
 */
package app.callbacks

import android.os.Build
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.reference.ReferenceInfo
import app.cctv2.CctvBookmarkHelper
import app.cycle.cyclingParkingSpaceMarkerImg as parkingSpaceImg
import app.cycle.parseCycleLines
import app.promotion.AdvertisingButton
import advertising.AdvertisingView
import app.promotion.PromotionData
import app.journey.BookmarkInserter
import app.valdazo.BookmarkHelper
import app.model2.ConfigValue
import app.routesearch.RouteSearchView
import app.util2.HelpLinkClickListener
import app.util2.Helpers.executeSql
import app.util2.Helpers.getResultField
import app.util2.Helpers.getSharedPreferencesBoolean
import app.util2.Helpers.getSharedPreferencesStr2
import app.util2.Helpers.isValidJson
import app.util2.Helpers.logConcat
import app.util2.Helpers.logDebug
import app.util2.Helpers.logJsonException
import app.util2.Helpers.parseApiResult
import app.util2.Helpers.saveToDatabaseDir
import app.util2.Helpers.setSharedPreferencesString
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.firebase.crashlytics.KeyValueBuilder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// caseIndex selects which result callback this instance handles
@Suppress("KotlinConstantConditions", "UNCHECKED_CAST")
class ActivityCallback(val activity: MainActivity, val caseIndex: Int) : Function1<Any?, Any?> {
    /**
     * p1 must have the type the selected case casts to: a String for most cases, an ArrayList of
     * ReferenceInfo for 12, a Boolean for 13 and a KeyValueBuilder for 15. Any other type, or
     * null, makes the cast throw before the handler starts, and nothing here catches that.
     */
    override fun invoke(p1: Any?): Any? {
        val activity = activity
        when (caseIndex) {
            // Cases 0 to 2 pass the string unchanged to a different bookmark helper each, and
            // nothing is parsed here.
            0 -> {
                val entry = p1 as String
                BookmarkInserter.addBookmark(activity, entry)
            }
            1 -> {
                val entry = p1 as String
                CctvBookmarkHelper.addBookmark(activity, entry)
            }
            2 -> {
                val entry = p1 as String
                BookmarkHelper.addSpeedMapBookmark(activity, entry)
            }
            3 -> {
                val param = p1 as String
                logConcat("GET POI BY LOC Result >>>> Param  >>>", param)
                // The activity's search location changes only when the JSON carries an "error" or
                // "results" key. An empty string skips parsing entirely, leaving the search
                // location untouched.
                var location = activity.getString(R.string.route_search_unknown_location)
                if (param.length > 0) {
                    try {
                        val json = JSONObject(param)
                        // "error" is checked first: its message becomes the location text and the
                        // search form is not refreshed.
                        if (json.has("error")) {
                            location = json.getString("error")
                            activity.setSearchLocation(location)
                        } else if (json.has("results")) {
                            val results = json.getJSONArray("results")
                            // Only the first result's "v" is used. An empty results array makes
                            // getJSONObject(0) throw, which the catch below logs, so the search
                            // location is not changed.
                            location = results.getJSONObject(0).getString("v")
                            activity.setSearchLocation(location)
                            // The form refresh comes after setSearchLocation and happens only for
                            // a lookup that returned results.
                            activity.getRouteSearchView().searchFormController.refresh()
                        }
                    } catch (e: JSONException) {
                        logJsonException("Exception = ", e)
                    }
                }
            }
            4 -> {
                val it = p1 as String
                logConcat("getAppConfig Result >>>> ", it.trim())
                try {
                    // A body that is not valid JSON skips the whole handler silently, including
                    // the STARTAGAIN3 step.
                    if (isValidJson(it)) {
                        val jsonObject = JSONObject(it)
                        logDebug("get App Config it = $it")
                        // STARTAGAIN3.CODEPARAM is stored whether or not the rest of the config is
                        // applied below.
                        if (jsonObject.has("STARTAGAIN3")) {
                            val value = jsonObject.getJSONObject("STARTAGAIN3")
                            val i = value.getString("CODEPARAM")
                            logDebug("get App Config startAgain3 = $i")
                            setSharedPreferencesString(activity, "startAgain3", i)
                        }
                        // The trimmed body is compared with the body saved when a config was last
                        // accepted. An equal body re-runs branchConfig and applyConfig without
                        // saving. A differing body of 80 characters is ignored. A differing body
                        // of 500 characters is saved and applied only if it has FORCE_UPDATE, and
                        // is ignored otherwise.
                        if (getSharedPreferencesStr2(activity, "appConfigData", "") == it.trim()) {
                            activity.branchConfig()
                            activity.applyConfig()
                        } else if (it.trim().length > 100) {
                            if (jsonObject.has("FORCE_UPDATE")) {
                                // The new body is saved before applyAppConfigUpdate runs, so the
                                // next identical response takes the unchanged branch above.
                                setSharedPreferencesString(activity, "appConfigData", it.trim())
                                activity.applyAppConfigUpdate()
                                activity.branchConfig()
                                activity.applyConfig()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            5 -> {
                @Suppress("NAME_SHADOWING")
                val it = p1 as String
                logConcat("[popup adv] getPromotion result >>> ", it)
                // The try wraps the whole loop and every getString or getInt throws on a missing
                // key. One malformed promotion therefore ends the loop and also skips the dialog
                // below.
                try {
                    val array = JSONArray(it)
                    var i = 0
                    val len = array.length()
                    while (i < len) {
                        val value = array.getJSONObject(i)
                        // These five flags are read before SHOWPOPUP is checked, so every item,
                        // even one that will not be shown, must carry them.
                        val showPopup = value.getString("SHOWPOPUP")
                        val everyDay = value.getString("EVERYDAY")
                        val showEveryDayButton = value.getString("SHOW_EVERYDAY_BTN")
                        val showNotShowButton = value.getString("SHOW_NOT_SHOW_BTN")
                        val showNotShowButtonAll = value.getString("SHOW_NOT_SHOW_ALL_BTN")
                        logDebug("[popup adv] showPopup: $showPopup")
                        // Only the exact string "Y" qualifies; any other value, lowercase
                        // included, skips the item.
                        if ("Y" == showPopup) {
                            val promotionRef = value.getString("PROMOREF")
                            val calendar = Calendar.getInstance()
                            // The date is formatted as eight digits, year then month then day,
                            // with a fixed locale, so the per-day key keeps one format on every
                            // device. Its value changes at local midnight, so a same-day dismissal
                            // stops matching on the next calendar day.
                            val sdf = SimpleDateFormat("yyyyMMdd", Locale.UK)
                            val currentDate = sdf.format(calendar.time)
                            val ad_not_show2 = getSharedPreferencesStr2(activity.appContext, "ad_not_show2_" + promotionRef, "N")
                            val ad_today_not_show = getSharedPreferencesStr2(activity.appContext, "ad_today_not_show_" + promotionRef + "_" + currentDate, "N")
                            logDebug("[popup adv] promotionRef: $promotionRef | $ad_not_show2 | $ad_today_not_show")
                            // The item is kept only when neither the per-promotion key nor the
                            // per-promotion-and-day key holds "Y". Both default to "N", so a
                            // promotion with neither key stored passes.
                            if (getSharedPreferencesStr2(activity.appContext, "ad_not_show2_" + promotionRef, "N") != "Y") {
                                if (getSharedPreferencesStr2(activity.appContext, "ad_today_not_show_" + promotionRef + "_" + currentDate, "N") != "Y") {
                                    val buttonsArray = value.getJSONArray("BUTTONS")
                                    logDebug("[popup adv] getAdvData buttonsArray " + value.getString("PROMOREF") + " >>>>>> " + buttonsArray.length())
                                    val buttons = ArrayList<AdvertisingButton>()
                                    val len2 = buttonsArray.length()
                                    var j = 0
                                    // Buttons keep their JSON order. SEQUENCE, ACTION_2_LAT and
                                    // ACTION_2_LON must be convertible to numbers or the whole
                                    // handler stops at this item.
                                    while (j < len2) {
                                        val jsonObjectButton = buttonsArray.getJSONObject(j)
                                        val buttonRef = jsonObjectButton.getString("BUTTONREF")
                                        val text = jsonObjectButton.getString("TEXT")
                                        val bgColor = jsonObjectButton.getString("BACKGROUND_COLOR")
                                        val textColor = jsonObjectButton.getString("TEXT_COLOR")
                                        val textSize = jsonObjectButton.getString("TEXT_SIZE")
                                        val action1 = jsonObjectButton.getString("ACTION_1")
                                        val action1Page = jsonObjectButton.getString("ACTION_1_PAGE")
                                        val action1Link = jsonObjectButton.getString("ACTION_1_LINK")
                                        val action2 = jsonObjectButton.getString("ACTION_2")
                                        val action2SubType = jsonObjectButton.getString("ACTION_2_PT_SUBTYPE")
                                        val action2District = jsonObjectButton.getString("ACTION_2_DISTRICT")
                                        val action2Text = jsonObjectButton.getString("ACTION_2_TEXT")
                                        val sequence = jsonObjectButton.getInt("SEQUENCE")
                                        val action2Lat = jsonObjectButton.getDouble("ACTION_2_LAT")
                                        val action2Lon = jsonObjectButton.getDouble("ACTION_2_LON")
                                        buttons.add(AdvertisingButton(buttonRef, text, bgColor, textColor, textSize, action1, action1Page, action1Link, action2, action2SubType, action2District, action2Text, action2Lat, action2Lon))
                                        j++
                                    }
                                    val promotionRef2 = value.getString("PROMOREF")
                                    val promoNum = value.getString("PROMONUM")
                                    val title = value.getString("TITLE")
                                    val image = value.getString("IMAGE")
                                    val desc = value.getString("IMAGE_DESC")
                                    val link = value.getString("LINK")
                                    val showPopup2 = value.getString("SHOWPOPUP")
                                    val countDown = value.getInt("COUNTDOWN")
                                    val totalRows = value.getInt("TOTAL_ROWS")
                                    val row1Count = value.getInt("ROW_1_BUTTON")
                                    val row2Count = value.getInt("ROW_2_BUTTON")
                                    val row3Count = value.getInt("ROW_3_BUTTON")
                                    val row4Count = value.getInt("ROW_4_BUTTON")
                                    val row5Count = value.getInt("ROW_5_BUTTON")
                                    // Items are appended to activity.promotionList, which this
                                    // handler never clears. Results of repeated calls therefore
                                    // accumulate, and earlier entries stay in the list passed to
                                    // the dialog.
                                    activity.promotionList.add(PromotionData(promotionRef2, promoNum, title, image, desc, link, showPopup2, countDown, totalRows, row1Count, row2Count, row3Count, row4Count, row5Count, everyDay, showEveryDayButton, showNotShowButton, showNotShowButtonAll, buttons))
                                }
                            }
                        }
                        i += 1
                    }
                    val promotionList = activity.promotionList
                    val mNonCloseableDialogHelper = activity.homeView.homeSearch.promotionDialog
                    logDebug("[popup adv] promotionData: " + promotionList.size)
                    // The dialog appears only when at least one promotion was collected and the
                    // "onInstall" preference is explicitly false. Its default is true, so a device
                    // that never stored it shows nothing.
                    if (promotionList.size > 0 && !getSharedPreferencesBoolean(activity.appContext, "onInstall", true)) {
                        val advertisingView = AdvertisingView(activity)
                        val binding = advertisingView.binding
                        // The view is filled with the list before its root layout is added to the
                        // dialog. The dialog is shown next, and only then is the fee link listener
                        // attached.
                        advertisingView.showAdvertising("homeView", promotionList)
                        mNonCloseableDialogHelper.setUpDialog()
                        mNonCloseableDialogHelper.addContent(binding.rootLayout)
                        mNonCloseableDialogHelper.showOnUiThread()
                        binding.feeStr.setOnClickListener(HelpLinkClickListener(activity, 4))
                        // Appending "000" to the string multiplies the value by 1000 for the log:
                        // a countdown of 5 becomes "5000", logged as 5000L. Only the first
                        // promotion's countdown is checked, and it is only logged.
                        if (promotionList[0].countdown > 0) {
                            logDebug("[popup adv] countDownTime: " + (promotionList[0].countdown.toString() + "000").toLong() + "L")
                        }
                    }
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            6 -> {
                @Suppress("NAME_SHADOWING")
                val it = p1 as String
                try {
                    val json_PTSPECIALTYPE_RESULT = JSONObject(it)
                    // Labels are picked by Main.languageCode, and any code other than EN, SC or TC
                    // leaves all four fields unchanged. Each of the four objects must contain the
                    // language key; a failure partway leaves the fields set before it updated.
                    when (Main.languageCode) {
                        "EN" -> {
                            var PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_1")
                            activity.ptSpecialType1 = PTSPECIALTYPE_RESULT!!.getString("EN")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_2")
                            activity.ptSpecialType2 = PTSPECIALTYPE_RESULT!!.getString("EN")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_3")
                            activity.ptSpecialType3 = PTSPECIALTYPE_RESULT!!.getString("EN")
                            val GALAXY_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("SETTING_RT_LINE_DESC")
                            activity.galaxyRTLineDesc = GALAXY_RESULT!!.getString("EN")
                        }
                        "SC" -> {
                            var PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_1")
                            activity.ptSpecialType1 = PTSPECIALTYPE_RESULT!!.getString("SC")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_2")
                            activity.ptSpecialType2 = PTSPECIALTYPE_RESULT!!.getString("SC")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_3")
                            activity.ptSpecialType3 = PTSPECIALTYPE_RESULT!!.getString("SC")
                            val GALAXY_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("SETTING_RT_LINE_DESC")
                            activity.galaxyRTLineDesc = GALAXY_RESULT!!.getString("SC")
                        }
                        "TC" -> {
                            var PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_1")
                            activity.ptSpecialType1 = PTSPECIALTYPE_RESULT!!.getString("TC")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_2")
                            activity.ptSpecialType2 = PTSPECIALTYPE_RESULT!!.getString("TC")
                            PTSPECIALTYPE_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("PT_SPECIAL_TYPE_3")
                            activity.ptSpecialType3 = PTSPECIALTYPE_RESULT!!.getString("TC")
                            val GALAXY_RESULT = json_PTSPECIALTYPE_RESULT.getJSONObject("SETTING_RT_LINE_DESC")
                            activity.galaxyRTLineDesc = GALAXY_RESULT!!.getString("TC")
                        }
                    }
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            7 -> {
                val it = p1 as String
                try {
                    // An empty string changes nothing and saves no file.
                    if (it.length > 0) {

                        logDebug("getCustomAppFuncIcon result >>> $it")

                        var jsonObj = JSONObject()
                        // Before Android S the backslashes are stripped before parsing
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            jsonObj = JSONObject(it)
                        } else {
                            jsonObj = JSONObject(it.replace("\\", ""))
                        }

                        // A response with an "error" key leaves the previous customShortcutConfig
                        // and the saved file untouched.
                        if (!jsonObj.has("error")) {
                            // The config is replaced with a fresh object before anything is read.
                            // A later exception therefore leaves it partly filled, or empty if
                            // imgBaseUrl is missing.
                            activity.customShortcutConfig = JSONObject()
                            val imgBaseUrl = jsonObj.getString("imgBaseUrl")
                            activity.customShortcutConfig.put("imgBaseUrl", imgBaseUrl)

                            val iconConfigs = jsonObj.getJSONArray("iconConfigs")
                            val length = iconConfigs.length()
                            // For an empty array, 0..-1 is an empty range, so only imgBaseUrl is
                            // stored. Each funcId becomes a key, and a repeated funcId replaces
                            // the earlier entry because put overwrites.
                            for (i in 0..length.minus(1)) {
                                val iconConfig = iconConfigs.getJSONObject(i)
                                val funcId = iconConfig.getString("funcId")
                                logDebug("customShortCut added $funcId")
                                activity.customShortcutConfig.put(funcId, iconConfig)
                            }

                            logDebug("customShortCut final = ${activity.customShortcutConfig}")

                            // The file receives the original string, backslashes included, not the
                            // text that was parsed. It is written only after every icon entry has
                            // been read.
                            saveToDatabaseDir(activity, "customShortcut.txt", it)
                        }
                    }
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            8 -> {
                @Suppress("NAME_SHADOWING")
                val it = p1 as String
                try {
                    // The server array replaces the previous one and is filtered in place by the
                    // loop below.
                    activity.dynamicShortcut = JSONArray(it)
                    // The list holds the stored rows' types in their query order: rows of type A
                    // and B give [A, B]. Every entry is written back further down.
                    val dynamicShortcutAry = arrayListOf<String>()
                    val result = executeSql("SELECT * FROM shortcut", null)
                    val length = result.size
                    for (i in 0 until length) {
                        val type = getResultField(i, "type", result)
                        val seq = getResultField(i, "seq", result)
                        dynamicShortcutAry.add(i, type!!)
                    }

                    var pos = 0
                    // pos advances only when an entry is kept, because remove(pos) shifts the next
                    // entry into pos. Example: [N, Y, N] removes index 0 to give [Y, N], keeps Y
                    // with pos at 1, then removes the last N to give [Y]. The length 1 now equals
                    // pos and the loop stops.
                    while (pos != activity.dynamicShortcut.length()) {
                        val entry = activity.dynamicShortcut.getJSONObject(pos)
                        val enabled = entry.getString("enabled")
                        if ("N" == enabled) {
                            activity.dynamicShortcut.remove(pos)

                            if (entry.getString("type") != "APP_SC") {
                                // The entry's id is removed from a list of stored types, so it
                                // matches only a row whose type equals that id. remove drops just
                                // the first equal element, one per disabled entry. Disabled APP_SC
                                // entries leave the list as it is.
                                dynamicShortcutAry.remove(entry.getString("id"))
                                logDebug("Dynamic ShortCut removed id1 " + entry.getString("id"))
                            }

                            continue
                        }
                        pos++
                    }

                    var size2 = activity.staticShortcuts.length()
                    var i2 = 0
                    // A static shortcut that is not APP_SC is dropped from the list unless an
                    // enabled dynamic entry has the same id. Disabled entries were already removed
                    // above, so any remaining entry with that id keeps it. Example: with static
                    // ids X and Y and a dynamic entry for X, only Y is removed.
                    while (i2 < size2) {
                        val id = activity.staticShortcuts.getJSONObject(i2).getString("id")
                        if (activity.staticShortcuts.getJSONObject(i2).getString("type") != "APP_SC") {
                            var canAdd = true
                            val size3 = activity.dynamicShortcut.length()
                            for (i in 0 until size3) {
                                val entry = activity.dynamicShortcut.getJSONObject(i)
                                if (id == entry.getString("id") && "N" != entry.getString("enabled")) {
                                    canAdd = false
                                }
                            }

                            if (canAdd) {
                                dynamicShortcutAry.remove(id)
                                logDebug("Dynamic ShortCut removed id2 $id")
                            }
                        }
                        i2++
                    }

                    // The table is emptied and rebuilt from the list, so seq runs 0, 1, 2 in list
                    // order and the gaps left by removals close. Example: types [A, B, C] with B
                    // removed are stored as A with seq 0 and C with seq 1, each with an empty
                    // param.
                    executeSql("DELETE FROM shortcut", null)
                    size2 = dynamicShortcutAry.size
                    for (i in 0 until size2) {
                        val params = ArrayList<HashMap<Char, String>>()
                        // The two entries fill the two placeholders in order: the type, then the
                        // index as a string, tagged 's' and 'l' for executeSql.
                        params.add(HashMap(mapOf(Pair('s', dynamicShortcutAry[i]))))
                        params.add(HashMap(mapOf(Pair('l', i.toString()))))
                        executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)", params)
                    }

                    // The refresh runs after the table is rewritten, and the filtered array is
                    // saved to the file afterwards.
                    activity.shortcutEditor().refreshShortcuts()

                    val jsonString = activity.dynamicShortcut.toString()
                    // The saved array is the filtered one, with the disabled entries already
                    // removed.
                    saveToDatabaseDir(activity, "dynamicShortcut.txt", jsonString)
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            9 -> {
                val it = p1 as String
                try {
                    var jsonObj = JSONObject()
                    // Before Android S the backslashes are stripped before parsing
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        jsonObj = JSONObject(it)
                    } else {
                        jsonObj = JSONObject(it.replace("\\", ""))
                    }
                    // Each key is optional and handled on its own. A present key overwrites its
                    // entry in Main's ETA map and its preference, while an absent key leaves both
                    // as before. An exception on a later key keeps the earlier updates.
                    if (jsonObj.has("GMB")) {
                        val etaTransportGMBStr = jsonObj.getJSONArray("GMB")
                        Main.getETATransportMap()["GMB"] = etaTransportGMBStr
                        setSharedPreferencesString(activity, "ETATransportMapGMB", etaTransportGMBStr.toString())

                    }
                    if (jsonObj.has("FERRY")) {
                        val etaTransportFerryStr = jsonObj.getJSONArray("FERRY")
                        Main.getETATransportMap()["FERRY"] = etaTransportFerryStr
                        setSharedPreferencesString(activity, "ETATransportMapFerry", etaTransportFerryStr.toString())
                    }

                    if (jsonObj.has("MTR_STOP")) {
                        val etaTransportMTRStr = jsonObj.getJSONArray("MTR_STOP")
                        Main.getETATransportMap()["MTR_STOP"] = etaTransportMTRStr
                        setSharedPreferencesString(activity, "ETATransportMapMTR", etaTransportMTRStr.toString())
                    }

                    // ETA_EXCEPTION must hold both a ROUTE_ID and a NAME array. Each is stored
                    // under its own map key and its own preference.
                    if (jsonObj.has("ETA_EXCEPTION")) {
                        val etaException = jsonObj.getJSONObject("ETA_EXCEPTION")
                        val etaExceptionRouteId = etaException.getJSONArray("ROUTE_ID")
                        val etaExceptionRouteName = etaException.getJSONArray("NAME")

                        logDebug("[etaException] etaExceptionRouteId: $etaExceptionRouteId")
                        logDebug("[etaException] etaExceptionRouteName: $etaExceptionRouteName")

                        Main.getETATransportMap()["EXCEPTION_ROUTE_ID"] = etaExceptionRouteId
                        Main.getETATransportMap()["EXCEPTION_ROUTE_NAME"] = etaExceptionRouteName
                        setSharedPreferencesString(activity, "ETATransportMapExceptionRouteId", etaExceptionRouteId.toString())
                        setSharedPreferencesString(activity, "ETATransportMapExceptionRouteName", etaExceptionRouteName.toString())
                    }


                    if (jsonObj.has("PI")) {
                        val etaException = jsonObj.getJSONArray("PI")
                        Main.getETATransportMap()["PI"] = etaException
                        logDebug("[ETATransportMap] PI: $etaException")
                        setSharedPreferencesString(activity, "ETATransportMapPI", etaException.toString())
                    }

                    if (jsonObj.has("RS")) {
                        val etaException = jsonObj.getJSONArray("RS")
                        Main.getETATransportMap()["RS"] = etaException
                        logDebug("[ETATransportMap] RS: $etaException")
                        setSharedPreferencesString(activity, "ETATransportMapRS", etaException.toString())
                    }
                } catch (e: JSONException) {
                    logJsonException("Error: ", e)
                }
            }
            10 -> {
                val it = p1 as String
                getWebAppConfig(activity, it)
            }
            11 -> {
                val it = p1 as String
                try {
                    // Each element needs cat_action, olat and olng. Points are keyed by
                    // cat_action, so a repeated value keeps the last coordinates, and points
                    // absent from this response stay in the map.
                    if (it.length > 0) {
                        logDebug("[way finder] it: $it")
                        val jsonObject = JSONArray(it)

                        val length = jsonObject.length()
                        for (i in 0..length.minus(1)) {
                            val catAction = jsonObject.getJSONObject(i).getString("cat_action")
                            val olat = jsonObject.getJSONObject(i).getDouble("olat")
                            val olng = jsonObject.getJSONObject(i).getDouble("olng")
                            activity.wayfinderPoints[catAction] = Pair(olat, olng)
                            logDebug("[way finder] getDeeplinkWayfinder $catAction callback")
                        }
                    }
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
            12 -> {
                val it = p1 as ArrayList<ReferenceInfo>
                // An empty list hides the container. Otherwise the container is shown, and the
                // list goes to setData while the view is not yet loaded and to updateData after
                // that.
                if (it.size == 0) {
                    activity.announcementView().announcementViewContainer.visibility = View.GONE

                } else {
                    activity.announcementView().announcementViewContainer.visibility = View.VISIBLE

                    if (!activity.announcementView().isLoaded)
                        activity.announcementView().setData(it)
                    else
                        activity.announcementView().updateData(it)
                }
            }
            13 -> {
                val boolean = p1 as Boolean
                logDebug("[location service] startService Boolean: $boolean")
                // false does nothing; true starts the service with the activity's
                // locationNotificationIntent.
                if (boolean) {
                    activity.startService(activity.locationNotificationIntent)
                }
            }
            14 -> {
                val it = p1 as String
                logConcat("getappid result >>> ", it)
                // The id replaces the stored one only while the stored value still equals the
                // default literal, which is also returned when nothing is stored. The first other
                // id received therefore sticks, and Main.appId changes only in that case.
                if (getSharedPreferencesStr2(activity, "app_id", "hkemobility") == "hkemobility") {
                    Main.appId = it
                    setSharedPreferencesString(activity, "app_id", it)
                }
            }
            15 -> {
                // Here p1 is a Crashlytics key-value builder. This case adds two keys to it:
                // invalidZip set to true and the activity's current route retry count.
                val it = p1 as KeyValueBuilder
                it.key("invalidZip", true)
                it.key("updateRouteRetry", activity.routeRetryCount)
            }
            else -> {
                // Every caseIndex outside 0 to 15 lands here and expects the cycle line data as a
                // string.
                val it = p1 as String
                try {
                    val parkingSpaceBitmap = parkingSpaceImg
                    parseCycleLines(activity, it)

                    // parseCycleLines must leave a ConfigValue under CYCLE_LINE_LAST_UPDATE in
                    // Main's route cache. If it is absent or its value is null, the !! throws a
                    // NullPointerException, which the JSONException handler does not catch.
                    val CYCLE_LINE_LAST_UPDATE_VALUE = Main.getRouteCache()["CYCLE_LINE_LAST_UPDATE"] as ConfigValue?
                    setSharedPreferencesString(activity, "CYCLE_LINE_LAST_UPDATE", CYCLE_LINE_LAST_UPDATE_VALUE?.value!!)
                    // The raw text is stored only after parsing and the timestamp step succeed, so
                    // a failed parse keeps the previous preferences.
                    setSharedPreferencesString(activity, "CYCLE_LINE", it)
                } catch (e: JSONException) {
                    logJsonException("Exception = ", e)
                }
            }
        }
        // The result is always Unit, so callers get no signal of success or failure.
        return Unit
    }

    /**
     * Applies the web app config only when parseApiResult reports success; the returned message is
     * not used. Each section is kept twice: its parsed text in a static field of Main and its raw
     * getString text in a preference. CPT_WEBAPP_CONFIG, SBT_CONFIG and CP_WEBAPP_CONFIG are
     * required. A missing one throws, skips refreshWebAppConfig and leaves the sections already
     * written in place.
     */
    private fun getWebAppConfig(activity: MainActivity, it: String) {
        logConcat("getWebAppConfig result >>> ", it)
        try {
            val (success, message) = parseApiResult(activity, it, "getWebAppConfig", false)
            if (success) {
                val menuData = JSONObject(it)
                val header = menuData.getJSONObject("CPT_WEBAPP_CONFIG")
                Main.selectedMode = header.toString()
                val header_str = menuData.getString("CPT_WEBAPP_CONFIG")
                setSharedPreferencesString(activity, "CPT_CONFIG", header_str);

                // The in-memory SBT data comes from SBT_WEBAPP_CONFIG when Main.useSbtWebAppConfig
                // is set, and from SBT_CONFIG otherwise. The preference always stores SBT_CONFIG,
                // so both keys must exist when the flag is set.
                val sbtSetting = if (Main.useSbtWebAppConfig) menuData.getJSONObject("SBT_WEBAPP_CONFIG") else menuData.getJSONObject("SBT_CONFIG")
                Main.sbtConfigData = sbtSetting.toString();
                val sbtSetting_str = menuData.getString("SBT_CONFIG")
                setSharedPreferencesString(activity, "SBT_CONFIG", sbtSetting_str);

                val cp_webapp_config = menuData.getJSONObject("CP_WEBAPP_CONFIG");
                // The value is discarded, but the call throws when isAvail is missing or not a
                // boolean, which stops the handler before CP data is stored.
                cp_webapp_config.getBoolean("isAvail");
                Main.cpConfigData = cp_webapp_config.toString()
                val cp_webapp_config_str = menuData.getString("CP_WEBAPP_CONFIG")
                setSharedPreferencesString(activity, "CP_WEBAPP_CONFIG", cp_webapp_config_str);

                // OSP and RTT data are reset to empty before the check, so a response without them
                // clears the in-memory value, while the preference keeps its last value.
                Main.ospConfigData = ""
                if (menuData.has("OSP_WEBAPP_CONFIG")) {
                    Main.ospConfigData = menuData.getJSONObject("OSP_WEBAPP_CONFIG").toString()
                    val osp_config_str = menuData.getString("OSP_WEBAPP_CONFIG")
                    setSharedPreferencesString(activity, "OSP_WEBAPP_CONFIG", osp_config_str);
                }

                Main.rttConfigData = ""
                if (menuData.has("RTT_WEBAPP_CONFIG")) {
                    Main.rttConfigData = menuData.getJSONObject("RTT_WEBAPP_CONFIG").toString()
                    val rtt_config_str = menuData.getString("RTT_WEBAPP_CONFIG")
                    setSharedPreferencesString(activity, "RTT_WEBAPP_CONFIG", rtt_config_str);
                }

                logDebug("getWebAppConfig result2 >>> " + Main.extraWebAppConfig.toString() + " " + Main.sbtConfigData + " " + Main.ospConfigData + " " + Main.rttConfigData)

                // The refresh runs only after every section has been stored.
                activity.refreshWebAppConfig()
            }
        } catch (e: JSONException) {
            logJsonException("Exception = ", e)
        }
    }

}
