/*
 * Handles the buttons of the widget configuration screen. Action 0 redraws the widget and closes
 * the screen with an OK result that carries the widget id. Any other action opens the car park
 * list with request code 1.
 */
package app.net.callback

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View

import app.startup.WidgetUpdater

import com.galbefen.widget.NewAppWidgetConfigureActivity
import com.galbefen.widget.WidgetCarParkList

class WidgetButtonClickListener(
    private val activity: NewAppWidgetConfigureActivity,
    private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val widgetId: Int = activity.appWidgetId
                val context: Context = activity

                val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

                // The widget is redrawn before the result is set and the activity finishes.
                WidgetUpdater.updateAppWidget(context, appWidgetManager, widgetId)

                // Make sure we pass back the original appWidgetId
                val resultValue = Intent()
                // The result must carry the widget id so the host can match it to the widget being
                // configured.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                activity.setResult(Activity.RESULT_OK, resultValue)
                activity.finish()
            }

            else ->
                activity.startActivityForResult(Intent(activity, WidgetCarParkList::class.java), 1)
        }

    }
}
