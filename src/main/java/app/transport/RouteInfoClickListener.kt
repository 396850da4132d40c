/*
 * Opens the route detail screen on click, passing the page's activity, a fixed source tag, and
 * this listener's route id and sequence parsed to integers.
 */
package app.transport

import android.view.View
import app.util2.UiHelper

class RouteInfoClickListener(
    private val page: TransportInfoView, private val routeId: String, private val routeSeq: String, private val action: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // toInt throws NumberFormatException if either string is not plain integer text.
                UiHelper.openRouteDetail(page.activity, "transportInfoContentView", routeId.toInt(), routeSeq.toInt())
            }
            else -> {
                UiHelper.openRouteDetail(page.activity, "transportInfoContentView", routeId.toInt(), routeSeq.toInt())
            }
        }
    }
}
