package com.bumptech.glide

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.util.ParcelUtils
import com.galbefen.R
import com.galbefen.widget.RoadHarbourCrossingsTollRates
import com.galbefen.widget.RoadHarbourCrossingsTollRates2x2

/**
 * Draws the harbour crossing toll widgets (the app's own code; it only shares the library's
 * package) from the values the configure page and the refresh saved under the widget's id: the
 * three tolls, the update time and the vehicle type.
 */
object TollWidgetDrawer {
    /** The 2x2 widget. */
    @JvmStatic
    fun draw2x2(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) =
        draw(context, appWidgetManager, appWidgetId, R.layout.road_harbour_crossings_toll_rates_2x2,
            RoadHarbourCrossingsTollRates2x2::class.java, "RHCTR2_")

    /** The 4x2 widget. */
    @JvmStatic
    fun draw4x2(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) =
        draw(context, appWidgetManager, appWidgetId, R.layout.road_harbour_crossings_toll_rates_4x2,
            RoadHarbourCrossingsTollRates::class.java, "RHCTR_")

    private fun draw(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, layout: Int,
                     provider: Class<*>, actionPrefix: String) {
        val views = RemoteViews(context.packageName, layout)
        views.setTextViewText(R.id.rhctr_widget_whc_toll, ParcelUtils.readWidgetText(context, appWidgetId, "whcToll"))
        views.setTextViewText(R.id.rhctr_widget_cht_toll, ParcelUtils.readWidgetText(context, appWidgetId, "chtToll"))
        views.setTextViewText(R.id.rhctr_widget_ehc_toll, ParcelUtils.readWidgetText(context, appWidgetId, "ehcToll"))
        views.setTextViewText(R.id.rhctr_widget_update_time,
            context.getString(R.string.widget_toll_update_time) + " " + ParcelUtils.readWidgetText(context, appWidgetId, "updateTime"))
        // The configure page stores "PC" (private car) or "MC" (motorcycle).
        val vt = ParcelUtils.readWidgetText(context, appWidgetId, "vt")
        views.setTextViewText(R.id.rhctr_widget_vt, when (vt) {
            "PC" -> context.getString(R.string.cht_pc)
            "MC" -> context.getString(R.string.cht_mc)
            else -> ""
        })
        // The refresh button asks the provider for new tolls; the rest of the widget opens the app.
        views.setOnClickPendingIntent(R.id.rhctr_widget_refresh,
            broadcast(context, provider, actionPrefix + "REFRESH_ACTION", appWidgetId))
        views.setOnClickPendingIntent(R.id.rhctr_widget_tolls,
            broadcast(context, provider, actionPrefix + "SYNC", appWidgetId))
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun broadcast(context: Context, provider: Class<*>, action: String, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, provider)
        intent.action = action
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        return PendingIntent.getBroadcast(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
