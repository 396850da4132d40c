package app.bookmark

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.quicksearch.QuickSearchDialogs

/**
 * One row of a bookmark or history list (R.layout.route_bookmark_view), with the views under the
 * names the transport info page reads: titleFrame is the row itself, context the close button and
 * fromView its image, dialog the company icon and remarkView the holder of the service icon,
 * speakerView the speaker image inside routeBookmarkSpeakerView.
 */
class RouteBookmarkBinding(
    val titleFrame: LinearLayout,
    val context: LinearLayout,
    val fromView: ImageView,
    val dialog: ImageView,
    val remarkView: LinearLayout,
    val routeBookmarkDestLabel: TextView,
    val routeBookmarkRemarkLabel: TextView,
    val routeBookmarkRouteLabel: TextView,
    val speakerView: ImageView,
    val routeBookmarkSpeakerView: LinearLayout,
    val routeBookmarkSpecialRemarkLabel: TextView
) {
    companion object {
        /** Inflates the row through QuickSearchDialogs.bindRouteBookmark, which checks every view. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RouteBookmarkBinding {
            val views = QuickSearchDialogs.bindRouteBookmark(inflater)
            return RouteBookmarkBinding(
                views.mtrStopList as LinearLayout,
                views.routeSeq as LinearLayout,
                views.routeId as ImageView,
                views.toStopSeq as ImageView,
                views.companyCode as LinearLayout,
                views.fromStopSeq as TextView,
                views.fromStopId as TextView,
                views.toStopId as TextView,
                views.fromMtrStopId as ImageView,
                views.toMtrStopId as LinearLayout,
                views.callFrom as TextView
            )
        }
    }
}
