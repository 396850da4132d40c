/*
 * Runs one of many small, unrelated deferred jobs. A TaskRunnable pairs an integer type with a
 * target object, and run() casts the target to the class that type expects and performs that job,
 * so one Runnable class can be posted for many screens and libraries. The branches share no state
 * with each other; they read and write global settings on Main and MainActivity and the fields of
 * their own target. Several branches reach private library fields and methods through the field
 * and call extensions at the end. Type 21 delegates to loadTask, and any unmatched type, negative
 * ones included, treats the target as a LocationOverlay.
 */
package app.tasks3

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Trace
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.work.CoroutineWorker

import app.info.HeaderScrollBinding as AnnouncementCompanion
import app.bootstrap.DeferredTask
import app.bottommenu.InfoResponseHandler
import app.bottommenu.MainLayoutController
import app.ui2.MultiCallback
import app.cycle.loadCyclePois
import app.cycle.loadParkingSpaces
import app.cycling.CyclingView
import app.cycling.TabLoader
import app.dialog.NonCloseableDialogHelper
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import androidx.core.graphics.TypefaceCompatUtil as FontFiles
import androidx.core.provider.FontsContractCompat
import androidx.customview.widget.ViewDragHelper
import app.text.SharedHelpers
import app.map.marker.Marker
import app.net.ApiCaller
import app.poi.CategoryHandler
import app.poi.PoiCategoryDialog2 as NearbyRouteAdapter
import app.search.KeywordSearchDialog
import app.ui4.SearchFieldView
import app.settings.AnnouncementErrorHandler
import app.settings.SettingCallback
import app.settings.SettingLangView
import sheet.SideSheetTask
import app.stop.TaxiStop
import app.taxi.TaxiView
import androidx.core.os.TraceCompat as TraceHelper
import androidx.core.graphics.TypefaceCompat as TypefaceFactory
import app.util2.Helpers
import app.ui.SpecialEffectsUtils
import app.wayfinder.LocationOverlay

import com.syvedor.crosseasylibrary.AdvertiserService
import com.syvedor.crosseasylibrary.BleAdvertiseFragment
import com.syvedor.crosseasylibrary.CrossEasyManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.huawei.riemann.location.gwivdr.utils.InputFreqCheckThread
import com.huawei.riemann.location.gwivdr.utils.KeepAliveManager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar

import org.json.JSONObject

import java.io.IOException
import java.net.URL
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/**
 * The target must be an instance of the class that the chosen type casts to. A mismatch throws
 * ClassCastException only when run() executes, not when the object is built.
 */
class TaskRunnable(val type: Int, val target: Any): Runnable {
    // Runs the task selected by [type] on [target].
    override fun run() {
        when(type) {
            0 -> {
                InputFreqCheckThread.a(target as InputFreqCheckThread)
            }
            1 -> {
                KeepAliveManager.a(target as KeepAliveManager)
            }
            2 -> {
                val activity = target as YouTubePlayerSeekBar
                activity.f.text = ""
            }
            3 -> {
                // The messaging library's queue and its members are private to the library: by reflection.
                val activity = target
                // The whole copy runs while holding the deque's own monitor, so other code that
                // locks the same deque cannot change it while it is being read.
                synchronized(activity.field("internalQueue") as ArrayDeque<*>) {
                    val editor = (activity.field("sharedPreferences") as SharedPreferences).edit()
                    val key = activity.field("queueName") as String
                    val builder = StringBuilder()
                    // Each item is followed by the separator, the last one included. For a queue
                    // [a, b] with separator "," the stored string is "a,b,"; an empty queue stores
                    // an empty string.
                    for (item in activity.field("internalQueue") as ArrayDeque<*>) {
                        builder.append(item as String)
                        builder.append(activity.field("itemSeparator") as String)
                    }
                    // commit() writes synchronously, and it does so while the lock is still held,
                    // so the stored string matches the queue exactly as iterated.
                    editor.putString(key, builder.toString()).commit()
                }
            }
            4 -> {
                // The messaging library's bind request is private to the library: by reflection.
                val activity = target
                // The intent's action may be null; string concatenation then logs the text "null".
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + (activity.field("intent") as Intent).action + " Releasing WakeLock."
                )
                activity.call("finish")
            }
            5 -> {
                val activity = target as CoroutineWorker
                // Only a cancelled worker triggers the call. Any other state leaves the worker
                // untouched. work-runtime 2.12's CoroutineWorker holds neither the result future
                // nor the job (launchFuture cancels the job itself): its equivalent of "the future
                // holds a cancellation" is isStopped, and of the cancel step, onStopped().
                when (activity.isStopped) {
                    true -> activity.onStopped()
                    else -> {}
                }
            }
            6 -> {
                val activity = target as DeferredTask
                activity.invoke()
            }
            7 -> {
                val activity = target as NonCloseableDialogHelper
                // The dialog is built either way but is shown only while the screen is in the foreground.
                if (MainActivity.oblaLioEnabled) {
                    activity.dialog.show()
                }
            }
            8 -> {
                (target as SearchFieldView).listAdapter?.notifyDataSetChanged()
            }
            9 -> {
                val activity = target as AdvertiserService
                // The flag is cleared on every run, before any of the checks below.
                activity.timerScheduled = false
                val stopTimeTmp = activity.nextTimeMillis
                val tunnableParam = activity.workParam
                // The stop step runs only when a stop time is set (non-zero) and more than
                // workParam.timestamp milliseconds have passed since it. With nextTimeMillis 10000
                // and timestamp 5000, a clock of 15001 qualifies and 15000 does not.
                if ((stopTimeTmp != 0L) && (System.currentTimeMillis() - activity.nextTimeMillis > tunnableParam.timestamp)) {
                    // With autoWorkState 0, advertising is stopped and the state moves to 10. Any
                    // other value only logs.
                    if (AdvertiserService.autoWorkState == 0.toByte()) {
                        Log.e("AdvertiserService", "auto work stop")
                        activity.resetManufacturerPrefix()
                        activity.stopAdvertising()
                        AdvertiserService.autoWorkState = 10
                    } else {
                        Log.e("AdvertiserService", "auto work stopping")
                    }
                    // Message 6 is sent and the sound played in both cases. An IOException from
                    // playSound is printed, not rethrown, so the stop time is still reset.
                    activity.sendServiceMessage(6)
                    try {
                        activity.playSound(2)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Zeroing the stop time keeps this block from running again until a new stop
                    // time is set.
                    activity.nextTimeMillis = 0L
                }
                // Scheduling continues only while autoWorkState is 0 or 1. When the block above
                // has just moved it to 10, nothing is rescheduled.
                if (AdvertiserService.autoWorkState == 0.toByte()
                    || AdvertiserService.autoWorkState == 1.toByte()
                ) {
                    val flag = AdvertiserService.state
                    val timer = activity.intervalSeconds
                    // In state 1, advertising is restarted and the timeout rescheduled.
                    // intervalSeconds is converted to milliseconds, so 3 becomes 3000.
                    when (flag) {
                        1 -> {
                            Log.e("AdvertiserService", "tunnable timer to adv settimer")
                            activity.resetManufacturerPrefix()
                            activity.stopAdvertising()
                            activity.startAdvertising()
                            activity.scheduleTimeout(TimeUnit.MILLISECONDS.convert(timer.toLong(), TimeUnit.SECONDS))
                        }
                        // In state 2, advertising is stopped. With autoWorkState 0 it restarts and
                        // is rescheduled; otherwise state returns to 0, and with autoWorkState 1
                        // message 5 is sent and autoWorkState moves to 10. Any other state
                        // schedules nothing.
                        2 -> {
                            activity.stopAdvertising()
                            if (AdvertiserService.autoWorkState == 0.toByte()) {
                                Log.e("AdvertiserService", "tunnable timer to auto work scan after adv settimer")
                                activity.startAdvertising()
                                activity.scheduleTimeout(TimeUnit.MILLISECONDS.convert(timer.toLong(), TimeUnit.SECONDS))
                            } else {
                                Log.e("AdvertiserService", "tunnable timer to stop work")
                                AdvertiserService.state = 0
                                if (AdvertiserService.autoWorkState == 1.toByte()) {
                                    activity.sendServiceMessage(5)
                                    AdvertiserService.autoWorkState = 10
                                }
                            }
                        }
                    }
                }
            }
            10 -> {
                val activity = target as BleAdvertiseFragment
                // Fitting runs only until it succeeds once: serviceActive, set true at the end,
                // makes later runs do nothing.
                if (!activity.serviceActive) {
                    // pollInterval collects the smallest fitted text size in pixels. It starts at
                    // 500, so any fitted size at or below 500 replaces it.
                    activity.pollInterval = 500f
                    // The usable area is each button's size less 10 px. A button not yet laid out
                    // (width or height 10 or less) skips fitting and falls through to the retry.
                    val minusPadding = activity.scanButton!!.width - 10
                    val minusPaddingH = activity.scanButton!!.height - 10
                    if (minusPadding > 0 && minusPaddingH > 0) {
                        val plusPadding = (activity.scanButton!!.paddingLeft
                                + activity.scanButton!!.paddingRight)
                        val plusPaddingH = (activity.scanButton!!.paddingTop
                                + activity.scanButton!!.paddingBottom)
                        val textPaint = activity.scanButton!!.paint
                        textPaint.setTypeface(activity.scanButton!!.getTypeface())
                        var j = activity.scanButton!!.getTextSize()
                        // Shrink the text until it fits or reaches the minimum size.
                        while (j > 10f) {
                            textPaint.setTextSize(j)
                            val textHeight = textPaint.getFontSpacing() + plusPaddingH
                            // A size fits when "OFF" plus the horizontal padding fits the width,
                            // and the font spacing plus the vertical padding fits the height.
                            if ((textPaint.measureText("OFF") + plusPadding <= minusPadding) && (textHeight <= minusPaddingH)) {
                                break
                            }
                            // The size drops in 5 px steps, and the button's text size is set at
                            // each step. Starting at 48 it tries 48, 43, 38 and so on, and the
                            // loop ends once the size is 10 or less, so a start of 13 that never
                            // fits ends at 8.
                            j -= 5f
                            activity.scanButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, j)
                        }
                        if (j < activity.pollInterval) {
                            activity.pollInterval = j
                        }
                        val w1 = activity.advertiseButton!!.width - 10
                        val h1 = activity.advertiseButton!!.height - 10
                        if (w1 > 0 && h1 > 0) {
                            val p = (activity.advertiseButton!!.paddingLeft
                                    + activity.advertiseButton!!.paddingRight)
                            val pH = (activity.advertiseButton!!.paddingTop
                                    + activity.advertiseButton!!.paddingBottom)
                            val textPaint2 = activity.advertiseButton!!.paint
                            textPaint2.setTypeface(activity.advertiseButton!!.getTypeface())
                            var k = activity.advertiseButton!!.getTextSize()

                            // Same fitting for the advertise button, measured against the text
                            // "TR".
                            while (k > 10f) {
                                textPaint2.setTextSize(k)
                                val textHeightAdvertise = textPaint2.fontSpacing + pH
                                if ((textPaint2.measureText("TR") + p <= w1) && (textHeightAdvertise <= h1)) {
                                    break
                                }
                                k -= 5f
                                activity.advertiseButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, k)
                            }
                            if (k < activity.pollInterval) {
                                activity.pollInterval = k
                            }
                            // Both buttons and the status text all get the single smallest size
                            // found.
                            activity.advertiseButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.pollInterval)
                            activity.scanButton!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.pollInterval)
                            activity.statusView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.pollInterval)
                            activity.serviceActive = true
                            // Returning here skips the retry below.
                            return
                        }
                    }
                    // Reached when either button has no usable size yet. The fit is retried in 100
                    // ms; the conversion from milliseconds to milliseconds leaves 100 unchanged.
                    // The scan button's text may already have been shrunk, so a retry starts from
                    // that smaller size, while pollInterval restarts at 500.
                    activity.schedulePoll(TimeUnit.MILLISECONDS.convert(100L, TimeUnit.MILLISECONDS))
                }
            }
            11 -> {
                val activity = target as MainLayoutController
                CrossEasyManager.getInstanceForApplication(activity.activity).StartService(
                    activity.activity,
                    R.id.scanner_fragment_container,
                    3
                )
            }
            12 -> {
                val activity = target as AnnouncementCompanion
                // The request carries only the current language, and the response goes to
                // InfoResponseHandler with code 0.
                val param = JSONObject()
                param.put("lang", Main.languageCode)
                Helpers.logDebug("OTHER INFO PARAM =$param")
                ApiCaller.sendRequest(
                    (activity.activity as MainActivity), Main.hkeServerUrl,
                    "getOtherInfo", param, InfoResponseHandler(activity, 0)
                )
            }
            13 -> {
                val activity = target as TaxiView
                // Builds a WHERE clause from the enabled taxi types. Each enabled type adds " OR
                // TAXI_TYPE='…'", and the leading " OR " (4 characters) is then stripped. With XH
                // and NT enabled the result is "WHERE TAXI_TYPE='TAXI_XH' OR TAXI_TYPE='TAXI_NT'".
                var str1 = ""
                if (Main.xhTaxiEnabled) {
                    str1 += " OR TAXI_TYPE='TAXI_XH'"
                }
                if (Main.urbanTaxiEnabled) {
                    str1 += " OR TAXI_TYPE='TAXI_URBAN'"
                }
                if (Main.ntTaxiEnabled) {
                    str1 += " OR TAXI_TYPE='TAXI_NT'"
                }
                if (Main.ntUrbanTaxiEnabled) {
                    str1 += " OR TAXI_TYPE='TAXI_NT_URBAN'"
                }
                if (Main.lantauTaxiEnabled) {
                    str1 += " OR TAXI_TYPE='TAXI_LANTAU'"
                }
                if (Main.showFleetTaxi) {
                    str1 += " OR TAXI_TYPE='TAXI_FLEET'"
                }

                if (str1 != "") {
                    str1 = str1.substring(4)
                    str1 = "WHERE $str1"
                } else {
                    // With no type enabled, the clause matches only rows whose TAXI_TYPE is empty.
                    str1 = "WHERE TAXI_TYPE=''"
                }
                var strSql = str1
                SpecialEffectsUtils.logConcat("TAXI TYPE FILTER = ", strSql)
                val location = activity.activity.lastLocation
                // Without a last known location, fixed fallback coordinates are used for the
                // distance calculations.
                val latitude = location?.latitude ?: 22.297897
                val longitude = location?.longitude ?: 114.172774
                val taxiRoutes = activity.taxiList
                // The stop list is emptied before it is refilled from the query results.
                taxiRoutes.clear()
                strSql = ("SELECT * FROM TAXI_TT2 $str1")
                SpecialEffectsUtils.logConcat("sql0 = ", strSql)
                var routeList = Helpers.querySql(strSql, null, Main.transportDatabase!!)
                // The first pass writes each row's approximate distance from the current position
                // into DISTANCE, so that the second query can order by it.
                for (h in 0 until routeList.size) {
                    val strRecId = Helpers.getResultField(h, "SYSID", routeList)!!
                    val strLat = Helpers.getResultField(h, "LAT", routeList)!!
                    val strTmp = "UPDATE TAXI_TT2 SET DISTANCE = '" +
                            app.util2.UiHelper.approximateDistance(strLat.toDouble(), Helpers.getResultDouble(h, "LON", routeList), latitude, longitude) + "' WHERE SYSID = '" +
                            strRecId + "'"
                    Helpers.querySql(strTmp, null, Main.transportDatabase!!)
                }
                // The second query reads the same filtered rows, this time ordered by DISTANCE.
                strSql = ("SELECT * FROM TAXI_TT2 $str1 ORDER BY DISTANCE")
                routeList = Helpers.querySql(strSql, null, Main.transportDatabase!!)
                Helpers.logDebug("ROUTE CNT =" + routeList.size)
                for (h in 0 until routeList.size) {
                    val strRecId = Helpers.getResultField(h, "SYSID", routeList)!!
                    val strRecType = SharedHelpers.checkedResultField(h, strRecId, "RECID", routeList)
                    val strRecCode = Helpers.getResultField(h, "STOP_ID", routeList)!!
                    val strTaxiType = SharedHelpers.checkedResultField(h, strRecCode, "TAXI_TYPE", routeList)
                    val strRecTypeText = Helpers.queryConcat(h, "TAXI_TYPE_TEXT_", Main.languageCode, routeList)
                    val strLocation = Helpers.queryConcat(h, "STREET_", Main.languageCode, routeList)
                    val strLat = Helpers.getResultField(h, "LAT", routeList)!!
                    val strLong = SharedHelpers.checkedResultField(h, strLat, "LON", routeList)
                    val strRecName = SpecialEffectsUtils.concatFour(strLocation, "(", strRecTypeText, ")")
                    val strDebug =
                        ("ROUTE DATA = " + strRecId + "||" + strRecType + "||" + strRecTypeText + "||"
                                + strLat + "||" + strLong + "||" + strRecName)
                    Helpers.logDebug(strDebug)
                    // Each row's marker goes to the layer for its TAXI_TYPE. Fleet rows get a
                    // marker only while fleetMarkersShown is set, and any other type gets none,
                    // but every row is still added to the stop list.
                    when (strTaxiType) {
                        "TAXI_XH" -> activity.xhTaxiMarker.addItem(
                            Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                        )

                        "TAXI_URBAN" -> activity.urbanTaxiMarker.addItem(
                            Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                        )

                        "TAXI_NT" -> activity.ntTaxiMarker.addItem(
                            Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                        )

                        "TAXI_NT_URBAN" -> activity.ntUrbanTaxiMarker.addItem(
                            Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                        )

                        "TAXI_LANTAU" -> activity.lantauTaxiMarker.addItem(
                            Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                        )

                        "TAXI_FLEET" -> if (Main.fleetMarkersShown) {
                            activity.fleetTaxiMarker.addItem(
                                Marker(strRecId, strLat.toDouble(), strLong.toDouble(), strRecName, false)
                            )
                        }
                    }

                    // The last argument is the row's index in distance order.
                    taxiRoutes.add(
                        TaxiStop(
                            strRecId, strRecType, strRecCode, strRecTypeText,
                            strLocation, strLat, strLong, h
                        )
                    )
                }
                // The holder's list is pointed at the refreshed list before its adapter is
                // notified. The header text is visible only when that list is empty.
                activity.adapterHolder.run {
                    taxiList = taxiView.taxiList
                    adapter?.notifyDataSetChanged()
                    SharedHelpers.logInt(taxiList.size, "[taxi] taxiList size: ")
                    if (taxiList.isEmpty()) {
                        mainLayout.headerText.visibility = View.VISIBLE
                    } else {
                        mainLayout.headerText.visibility = View.GONE
                    }
                }
                activity.setHeaderTitle()
                activity.updateMarkers()
            }
            14 -> {
                val activity = target as KeywordSearchDialog
                // SHOW_IMPLICIT marks the keyboard request as not explicitly made by the user, so
                // the system may decline to show it.
                val keyboard = activity.context.getSystemService("input_method") as
                        InputMethodManager
                    keyboard.showSoftInput(activity.searchEditText, InputMethodManager.SHOW_IMPLICIT)
            }
            15 -> {
                val activity = target as SideSheetTask
                val view = activity.sheet as SideSheetBehavior<*>
                // pending is cleared on every run, before the settling check.
                activity.pending = false
                // The behaviour's drag helper and state setter are private to the library: by reflection.
                val dragHelper = SideSheetBehavior::class.java.getDeclaredField("viewDragHelper").apply { isAccessible = true }.get(view) as ViewDragHelper?
                // While the drag helper is still settling, the target state is applied again.
                // Otherwise setStateInternal is called only when the state is 2 (settling).
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    activity.applyState(activity.targetState)
                } else if (view.state == 2) {
                    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
                        .apply { isAccessible = true }.invoke(view, activity.targetState)
                }
            }
            16 -> {
                val task = target as String
                try {
                    // readText makes a blocking network request on the calling thread. On the main
                    // thread Android throws NetworkOnMainThreadException, which the catch below
                    // swallows.
                    val currentTask = URL(task).readText()

                    Helpers.logDebug("RECORDACTION >>>> $task ||Result $currentTask")
                } catch (err: Exception) {
                    // A failed request is ignored.
                }
            }
            17 -> {
                (target as () -> Unit).invoke()
            }
            18 -> {
                val adapter = target as NearbyRouteAdapter
                val params = JSONObject()
                // The selected stop id is sent as the action parameter. The local poi_category
                // table is emptied before the request is sent, so its old rows are gone whatever
                // the response; the reply goes to CategoryHandler with code 1.
                params.put("action", Main.selectedStopId)
                params.put("lang", Main.languageCode)
                Helpers.executeSql("DELETE FROM poi_category", null)
                ApiCaller.sendRequest(
                    adapter.activity, Main.hkeServerUrl,
                    "getPoiCat", params,
                    CategoryHandler(adapter, 1)
                )
            }

            19 -> {
                val cyclingView = target as CyclingView

                // Parking spaces and cycle POIs load through separate TabLoader handlers, with
                // codes 4 and 5, and the loading overlay is refreshed after both loads have been
                // started.
                loadParkingSpaces(cyclingView.activity, TabLoader(cyclingView, 4))

                val handler = TabLoader(cyclingView, 5)

                val activity = cyclingView.activity

                loadCyclePois(activity, handler)
                activity.loadingOverlay.refresh()
            }

            20 -> {
                val view = target as SettingLangView
                val activity = view.activity

                val infoCallback = SettingCallback(view, 1)
                val param = JSONObject()
                param.put("lang", Main.languageCode)
                // MultiCallback pairs AnnouncementErrorHandler with the setting callback, code 1,
                // for the announcements request.
                ApiCaller.sendRequest(
                    activity, Main.hkeServerUrl,
                    "etraffic_api_get_announcements",
                    param,
                    MultiCallback(
                        AnnouncementErrorHandler,
                        infoCallback
                    )
                )
            }
            21 -> {
                loadTask()
            }
            else -> {
                (target as LocationOverlay).drawWayFinders()
            }
        }
    }

    /**
     * Loads emoji font metadata for the loader object held in target. It fetches the font info,
     * builds a typeface and a memory-mapped copy of the font file into a MetadataRepo, and reports
     * success or failure to the loader's callback under its lock. cleanUp runs after either
     * outcome.
     */
    private fun loadTask() {
        // The emoji library's font loader and its members are private to the library: by reflection.
        val task = target
        synchronized(task.field("mLock")!!) {
            // Nothing to do once the callback is gone.
            if (task.field("mCallback") == null) {
                return
            }
        }
        try {
            // retrieveFontInfo is invoked on the loader by reflection. A result code other than 0
            // throws, and the outer catch turns that into onFailed.
            val fontInfo = task.call("retrieveFontInfo") as FontsContractCompat.FontInfo
            val e = fontInfo.resultCode
            if (e == 2) {
                synchronized(task.field("mLock")!!) {
                }
            }
            if (e != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($e)")
            } else {
                val metadataRepo: MetadataRepo
                try {
                    // The trace sections nest. buildTypeface is opened first and closed by the
                    // outer finally, while each inner section closes in its own finally, so every
                    // begin is matched even when an exception is thrown.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val context = task.field("mContext") as Context
                    val fonts = arrayOf(fontInfo)
                    val typeface: Typeface?
                    TraceHelper.beginSection("TypefaceCompat.createFromFontInfo")
                    try {
                        typeface = TypefaceFactory.createFromFontInfo(context, null, fonts, 0)
                    } finally {
                        Trace.endSection()
                    }
                    // The font file is memory-mapped from the font info's URI. A null buffer or a
                    // null typeface aborts with "Unable to open file.", which also ends in
                    // onFailed.
                    val buffer = FontFiles.mmap(context, null, fontInfo.uri)
                    if (buffer == null || typeface == null) {
                        throw RuntimeException("Unable to open file.")
                    }
                    try {
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        metadataRepo = MetadataRepo.create(typeface, buffer)
                    } finally {
                        Trace.endSection()
                    }
                } finally {
                    Trace.endSection()
                }
                // The callback is read again under the lock, so the safe call skips a callback
                // that was cleared in the meantime.
                synchronized(task.field("mLock")!!) {
                    (task.field("mCallback") as EmojiCompat.MetadataRepoLoaderCallback?)?.onLoaded(metadataRepo)
                }
                task.call("cleanUp")
            }
        } catch (t: Throwable) {
            // Any Throwable reaches onFailed, including the non-OK result code and exceptions
            // raised inside the reflected retrieveFontInfo, and cleanUp runs afterwards.
            synchronized(task.field("mLock")!!) {
                (task.field("mCallback") as EmojiCompat.MetadataRepoLoaderCallback?)?.onFailed(t)
            }
            task.call("cleanUp")
        }
    }
}

// Members private to the libraries: by reflection.
private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
/**
 * Only members declared on the receiver's own class are found, not inherited ones. A missing name
 * throws NoSuchFieldException or NoSuchMethodException, and call takes no arguments.
 */
private fun Any.call(name: String): Any? = javaClass.getDeclaredMethod(name).apply { isAccessible = true }.invoke(this)
