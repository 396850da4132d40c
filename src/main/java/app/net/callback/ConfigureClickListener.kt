/*
 * Handles the clicks on the harbour crossing toll rates widget's configure screen. Action 0
 * selects "PC" and action 1 selects "MC": each sets the label and its content description, stores
 * the choice under "vt" for this widget and shows view `c`. Any other action ends the set-up. It
 * returns `RESULT_OK` with the widget id, reads back the stored "vt" and "mode", updates the
 * widget with them and finishes the activity.
 */
package app.net.callback

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galbefen.R
import com.galbefen.widget.RoadHarbourCrossingsTollRatesConfigureActivity
import app.util2.Helpers
import app.util.ParcelUtils

/**
 * `action` is fixed for each listener instance, so each button gets its own instance.
 */
class ConfigureClickListener(
        val activity: RoadHarbourCrossingsTollRatesConfigureActivity,
        val action: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                0 -> {
                    (activity.layoutBinding.j as TextView).text = activity.activity.getString(R.string.cht_pc)
                    (activity.layoutBinding.j as TextView).contentDescription = activity.activity.getString(R.string.cht_pc)
                    // Stored per `appWidgetId`; the finish branch reads it back to update the
                    // widget.
                    ParcelUtils.saveWidgetText(activity.activity, "PC", "vt", activity.appWidgetId)
                    (activity.layoutBinding.c as TextView).visibility = View.VISIBLE
                }
                1 -> {
                    (activity.layoutBinding.j as TextView).text = activity.activity.getString(R.string.cht_mc)
                    (activity.layoutBinding.j as TextView).contentDescription = activity.activity.getString(R.string.cht_mc)
                    ParcelUtils.saveWidgetText(activity.activity, "MC", "vt", activity.appWidgetId)
                    (activity.layoutBinding.c as TextView).visibility = View.VISIBLE
                }
                else -> {
                    AppWidgetManager.getInstance(activity.activity)
                    val resultValue = Intent()
                    // The app widget host expects the widget id in the result intent together with
                    // `RESULT_OK`, or it does not accept the configured widget.
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId)
                    activity.setResult(Activity.RESULT_OK, resultValue)
                    // Both values are read from this widget's stored texts; "vt" is the value
                    // written by action 0 or 1.
                    val vt = ParcelUtils.readWidgetText(activity.activity, activity.appWidgetId, "vt")
                    val md = ParcelUtils.readWidgetText(activity.activity, activity.appWidgetId, "mode")
                    Helpers.logConcat("[rhctr] finish vt: ",vt," | ",md);

                    // The widget is drawn with the stored choices before the activity finishes.
                    activity.updateWidgetToll(activity.activity, md, vt, activity.appWidgetId)

                    activity.finish()
                }
            }
        }
    }
