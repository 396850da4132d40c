package app.startup

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import app.util.ParcelUtils
import com.galbefen.R
import com.galbefen.widget.NewAppWidget

/** Draws the car park widget from the values saved under its id. */
object WidgetUpdater {
    @JvmStatic
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val views = RemoteViews(context.packageName, R.layout.new_app_widget)
        views.setTextViewText(R.id.appwidget_carpark_name, ParcelUtils.readWidgetText(context, appWidgetId, "CarParkName"))
        views.setTextViewText(R.id.appwidget_vacancy, ParcelUtils.readWidgetText(context, appWidgetId, "MarkerText"))
        views.setTextViewText(R.id.appwidget_update_time, ParcelUtils.readWidgetText(context, appWidgetId, "LastUpdateTime"))
        val color = ParcelUtils.readWidgetText(context, appWidgetId, "MarkerColor")
        try {
            views.setTextColor(R.id.appwidget_vacancy, Color.parseColor(color))
        } catch (e: IllegalArgumentException) {
            // No colour saved yet, or one the platform can't parse: the layout's colour stays.
        }
        // A tap opens the app on this widget's car park (NewAppWidget's WIDGET_SYNC).
        val syncIntent = Intent(context, NewAppWidget::class.java)
        syncIntent.action = "WIDGET_SYNC"
        syncIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, appWidgetId, syncIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(R.id.appwidget_carpark_name, pendingIntent)
        views.setOnClickPendingIntent(R.id.appwidget_vacancy, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
