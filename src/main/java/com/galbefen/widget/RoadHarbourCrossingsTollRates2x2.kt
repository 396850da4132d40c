/*
 * Toll-rate widget provider for the 2x2 layout, working like the 4x2 provider but with its own
 * RHCTR2_ actions and draw2x2. onUpdate prepares the widget database, then for each widget stores
 * the mode "2x2", draws it and schedules a periodic refresh. onDeleted cancels that refresh for
 * each removed id. onReceive redraws on refresh or auto-update, removes a pending alarm on cancel,
 * and on sync opens MainActivity for the saved vehicle type.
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

class RoadHarbourCrossingsTollRates2x2 : AppWidgetProvider() {

    /**
     * A plain instance, never started as an activity; in this class it is used only to call
     * updateWidgetToll.
     */
    private val configureActivity = RoadHarbourCrossingsTollRatesConfigureActivity()
    /**
     * Mode saved per widget and passed to the redraw, schedule and cancel calls so they address
     * the 2x2 refresh.
     */
    private val tollMode = "2x2"

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            UiHelper.logDebug("[rhctr] onDeleted | $appWidgetId")
            // Cancels with the same id and mode that onUpdate scheduled with, so the matching
            // refresh is removed.
            TollRateScheduler.cancelTollRateRefresh(context, appWidgetId, tollMode)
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
                null -> {}
                "RHCTR2_REFRESH_ACTION", "RHCTR2_AUTO_UPDATE" -> {
                    configureActivity.updateWidgetToll(context, tollMode, vt, appWidgetId)
                }

                "RHCTR2_CANCEL_AUTO_UPDATE" -> {
                    TollRateScheduler.cancelPendingAlarm(context, intent)
                }

                "RHCTR2_SYNC" -> {
                    val openAppIntent = Intent(context, MainActivity::class.java)
                    openAppIntent.putExtra("isWidget", true)
                    openAppIntent.putExtra("widgetType", "realTimeTollInfo")
                    openAppIntent.putExtra("carType", vt)
                    openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(openAppIntent)
                }

            }
        }
        // Lets AppWidgetProvider dispatch the standard widget broadcasts, including the deletion
        // that reaches onDeleted above.
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ){
        UiHelper.logDebug("[rhctr] onUpdate")
        // Database setup runs once per update batch, before any widget in the batch is drawn.
        RoadHarbourCrossingsTollRatesConfigureActivity.initWidgetDatabase(context)

        for (appWidgetId in appWidgetIds) {
            ParcelUtils.saveWidgetText(context, tollMode, "mode", appWidgetId)
            TollWidgetDrawer.draw2x2(context, appWidgetManager, appWidgetId)
            TollRateScheduler.scheduleTollRateRefresh(context, appWidgetId, tollMode)
        }
    }
    
}
