/*
 * Car park widget provider that runs, for each widget, a wake-up alarm repeating every 20 minutes,
 * redraws widgets on update, and handles two custom broadcasts. A WIDGET_SYNC broadcast reads the
 * car park saved for that widget id and opens MainActivity in a fresh task with it. An AUTO_UPDATE
 * broadcast, fired by the alarm, builds a car park request from the saved id and coordinates and
 * runs it on a new thread. onDeleted cancels the alarms that onUpdate set, matching them by the
 * widget id used as request code.
 */
package com.galbefen.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log

import app.net.callback.CarParkRequestTask
import app.startup.WidgetUpdater
import app.util.ParcelUtils

import com.galbefen.Main
import com.galbefen.MainActivity

import java.util.Calendar

import org.json.JSONObject

import app.util2.UiHelper

class NewAppWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        UiHelper.logDebug("[app widget] onUpdate")
        for (appWidgetId in appWidgetIds) {
            UiHelper.logDebug("Alarm!")

            // The first alarm time is now plus 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes,
            // so the first automatic refresh comes one interval after onUpdate rather than at
            // once.
            val c = Calendar.getInstance()
            c.add(Calendar.MILLISECOND, 20 * 60 * 1000)

            val updateIntent = Intent(context, NewAppWidget::class.java)
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            updateIntent.action = "AUTO_UPDATE"
            // The widget id is the request code, so each widget gets its own PendingIntent.
            // Calling onUpdate again for the same id yields a matching PendingIntent, and
            // setRepeating then replaces the earlier alarm instead of adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, updateIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP fires on wall-clock time and wakes the device; the same 1,200,000 ms
            // interval is used for every repeat.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                c.timeInMillis, 20 * 60 * 1000L,
                pendingIntent
            )

            // There may be multiple widgets active, so update all of them
            WidgetUpdater.updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (appWidgetId in appWidgetIds) {
            // No widget-id extra is put here because PendingIntent matching ignores extras, so the
            // same component, action and request code are enough to find the alarm set in
            // onUpdate.
            val updateIntent = Intent(context, NewAppWidget::class.java)
            updateIntent.action = "AUTO_UPDATE"
            val pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, updateIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    override fun onReceive(context: Context, intent: Intent?) {
        UiHelper.logDebug("[app widget] onReceive")
        if (intent != null && "WIDGET_SYNC" == intent.action) {
            UiHelper.logDebug("[app widget] WIDGET_SYNC")
            // A missing extra yields 0, and all saved values below are then read under id 0.
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val carParkName = ParcelUtils.readWidgetText(context, appWidgetId, "CarParkName")
            val carParkId = ParcelUtils.readWidgetText(context, appWidgetId, "carParkId")
            val lat = ParcelUtils.readWidgetText(context, appWidgetId, "lat")
            val lon = ParcelUtils.readWidgetText(context, appWidgetId, "lon")
            val vt = ParcelUtils.readWidgetText(context, appWidgetId, "VacancyType")

            val openAppIntent = Intent(context, MainActivity::class.java)
            openAppIntent.putExtra("carParkId", carParkId)
            openAppIntent.putExtra("carParkName", carParkName)
            openAppIntent.putExtra("lat", lat)
            openAppIntent.putExtra("lon", lon)
            openAppIntent.putExtra("VacancyType", vt)
            openAppIntent.putExtra("isWidget", true)
            openAppIntent.putExtra("widgetType", "carPark")
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK drops
            // any existing task so MainActivity starts fresh with these extras.
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(openAppIntent)
        } else if (intent != null && "AUTO_UPDATE" == intent.action) {
            UiHelper.logDebug("[app widget] ACTION_AUTO_UPDATE")

            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val appWidgetManager = NewAppWidgetConfigureActivity()
            val carParkId = ParcelUtils.readWidgetText(context, appWidgetId, "carParkId")
            val lat = ParcelUtils.readWidgetText(context, appWidgetId, "lat")
            val lon = ParcelUtils.readWidgetText(context, appWidgetId, "lon")

            val mWidgetManager = AppWidgetManager.getInstance(context)

            val data = JSONObject()
            data.put("lang", Main.languageCode)
            data.put("individual_id", carParkId)
            data.put("carparkVacancyType", "P")
            data.put("CALL_FROM", "widget")

            // The request is sent only when a network is available and either the active flag is
            // set or cellular is connected with noSignalStrength above 1. Otherwise the broadcast
            // is dropped and the widget keeps its last content until the next alarm.
            if (UiHelper.isNetworkAvailable()) {

                if (UiHelper.networkActive || (UiHelper.isCellularConnected && Main.noSignalStrength > 1)) {

                    Log.i(
                        "API LINK CONNECTION: ",
                        (Main.signalStrength + Main.noSignalStrength).toString() + " || "
                    )
                    val path = (Main.hkeServerUrl
                            + "EMAPI/index.php?apiName=getFullCarparkList&version=" + Main.versionName
                            + "&version2=" + Main.currentVersionCode + "" +
                            "&p=" + Main.platformName + "&lang=" + Main.languageCode + "&appid=" + Main.appId + "&syscode6=" + Main.stringFromJNI(
                        context,
                        Main.appId
                    ))

                    UiHelper.logDebug("URL: $path")

                    val jsonData = JSONObject()
                    jsonData.put("version", Main.versionName.toString())
                    jsonData.put("p", Main.platformName.toString())
                    jsonData.put("api", "getcarparkdetail2")
                    jsonData.put("package", "com.example.transportapp")
                    jsonData.put("elderly", "")
                    jsonData.put("param", data)
                    jsonData.put("build", Main.currentVersionCode)
                    jsonData.put("APP_ID", Main.appId)

                    UiHelper.logDebug("API LINK: $jsonData")
                    // The HTTP work runs on its own thread because onReceive runs on the main
                    // thread; the task is handed the widget id, car park id, coordinates and
                    // manager to act on the response.
                    val t = Thread(
                        CarParkRequestTask(
                            path,
                            jsonData,
                            context,
                            appWidgetId,
                            carParkId,
                            lat,
                            lon,
                            mWidgetManager
                        )
                    )
                    t.start()
                }
            }
        }
        // Passing every intent on lets AppWidgetProvider dispatch the standard widget actions to
        // onUpdate and onDeleted; the custom actions handled above are not matched there.
        super.onReceive(context, intent)
    }
}
