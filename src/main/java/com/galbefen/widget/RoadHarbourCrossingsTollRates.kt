/*
 * Toll-rate widget provider for the 4x2 layout. onUpdate prepares the widget database, then for
 * each widget stores the mode "4x2", draws the 4x2 layout and schedules a periodic refresh.
 * onReceive routes the RHCTR_ actions. Refresh and auto-update redraw the toll data for the
 * widget's saved vehicle type, cancel removes a pending alarm, and sync opens MainActivity on
 * real-time toll info for that type.
 */
package com.galbefen.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent

import app.startup.TollRateScheduler
import app.util.ParcelUtils

import com.bumptech.glide.TollWidgetDrawer
import com.galbefen.MainActivity

import app.util2.UiHelper

class RoadHarbourCrossingsTollRates : AppWidgetProvider() {

    /**
     * A plain instance, never started as an activity; in this class it is used only to call
     * updateWidgetToll.
     */
    private val configureActivity = RoadHarbourCrossingsTollRatesConfigureActivity()
    /**
     * Layout mode saved per widget and passed to the redraw and the scheduler, which tells these
     * widgets apart from the 2x2 ones.
     */
    private val tollMode = "4x2"

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            UiHelper.logDebug("[rhctr] onDeleted | $appWidgetId")
        }
    }

    override fun onDisabled(context: Context) {
        UiHelper.logDebug("[rhctr] onDisabled")
    }

    override fun onEnabled(context: Context) {
        UiHelper.logDebug("[rhctr] onEnabled")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            // Gives 0 when the extra is absent, and vt is then read under id 0.
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val vt = ParcelUtils.readWidgetText(context, appWidgetId, "vt")
            UiHelper.logDebug("[rhctr] onReceive | ${intent.action} | $appWidgetId | $vt")
            when (intent.action) {
                // A null action does nothing here but still reaches the superclass call below.
                null -> {}
                "RHCTR_REFRESH_ACTION", "RHCTR_AUTO_UPDATE" -> {
                    configureActivity.updateWidgetToll(context, tollMode, vt, appWidgetId)
                }

                "RHCTR_CANCEL_AUTO_UPDATE" -> {
                    TollRateScheduler.cancelPendingAlarm(context, intent)
                }

                "RHCTR_SYNC" -> {
                    val openAppIntent = Intent(context, MainActivity::class.java)
                    openAppIntent.putExtra("isWidget", true)
                    openAppIntent.putExtra("widgetType", "realTimeTollInfo")
                    openAppIntent.putExtra("carType", vt)
                    openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(openAppIntent)
                }

            }
        }
        // Lets AppWidgetProvider turn the standard widget broadcasts into onUpdate, onDeleted,
        // onEnabled and onDisabled.
        super.onReceive(context, intent)

    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        UiHelper.logDebug("[rhctr] onUpdate")
        // Database setup runs once per update batch, before any widget in the batch is drawn.
        RoadHarbourCrossingsTollRatesConfigureActivity.initWidgetDatabase(context)

        for (appWidgetId in appWidgetIds) {
            ParcelUtils.saveWidgetText(context, tollMode, "mode", appWidgetId)
            TollWidgetDrawer.draw4x2(context, appWidgetManager, appWidgetId)
            TollRateScheduler.scheduleTollRateRefresh(context, appWidgetId, tollMode)
        }
    }

}
