/*
 * Handles loaded line data for one of several views chosen by `variant`. Variants 0 to 4 hand the
 * whole result to StoppingRestrictionDialog, using the owner's activity. Every other variant fills
 * the activity's oblaLioDialog from the first result entry: a localized title for two known titles
 * and an HTML-rendered description. It then applies styles and background and shows the dialog.
 */
package app.carpark3

import android.app.Dialog
import android.text.Html
import android.widget.TextView
import base.LinesCallback
import app.bottommenu.RouteDetailView
import com.galbefen.MainActivity
import com.galbefen.R
import app.home.HomeView
import model.TrafficNewsLineData
import restriction.StoppingRestrictionDialog
import app.routesearch.RouteSearchView
import app.oblalio.OblaLioView2

/**
 * Variants 0 to 4 pick the owner type whose activity hosts the restriction dialog, and any other
 * value is treated as OblaLioView2.
 */
class TrafficLinesHandler(val variant: Int, val owner: Any) : LinesCallback() {

    override fun onLinesLoaded(result: ArrayList<Any>) {
        when (variant) {
            0 -> {
                val view = owner as NearbyCarParkView
                StoppingRestrictionDialog.showStoppingRestrictionDialog(view.activity, result)
            }
            1 -> {
                val view = owner as OnStreetParkingView
                StoppingRestrictionDialog.showStoppingRestrictionDialog(view.activity, result)
            }
            2 -> {
                val view = owner as RouteDetailView
                StoppingRestrictionDialog.showStoppingRestrictionDialog(view.activity, result)
            }
            3 -> {
                val view = owner as HomeView
                StoppingRestrictionDialog.showStoppingRestrictionDialog(view.activity, result)
            }
            4 -> {
                val view = owner as RouteSearchView
                StoppingRestrictionDialog.showStoppingRestrictionDialog(view.activity, result)
            }
            else -> {
                val view = owner as OblaLioView2
                // This throws if the activity's dialog has not been created by the time lines
                // arrive.
                val dialogView = view.activity.oblaLioDialog
                    ?: throw UninitializedPropertyAccessException("oblaLioDialog")
                // Only the first entry is used, and an empty result throws before anything is
                // shown.
                val message = result[0] as TrafficNewsLineData
                val ctx = dialogView.primaryView as MainActivity
                // The title is matched exactly against two English strings. Any other title leaves
                // the title view with whatever text it already had.
                if (message.title == "Traffic Queue") {
                    val titleView = dialogView.routeStopData
                        ?: throw UninitializedPropertyAccessException("oblaLioDialogTitle")
                    (titleView as TextView).text = ctx.getString(R.string.etraffic_traffic_queue)
                } else if (message.title == "Road Closure") {
                    val titleView = dialogView.routeStopData
                        ?: throw UninitializedPropertyAccessException("oblaLioDialogTitle")
                    (titleView as TextView).text = ctx.getString(R.string.etraffic_road_closure)
                }
                val label = dialogView.screenName
                    ?: throw UninitializedPropertyAccessException("oblaLioLabel")
                (label as TextView).text = Html.fromHtml(message.desc, 63)
                // Styles and background are applied after the text is set and before show(), so
                // the dialog appears with its content already in place.
                dialogView.applyTextStyles()
                dialogView.applyBackground()
                (dialogView.mainLayout as Dialog).show()
            }
        }
    }
}
