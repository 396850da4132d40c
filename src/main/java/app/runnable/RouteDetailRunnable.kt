package app.runnable

import android.view.View
import app.bookmark2.BookmarkAdapter
import app.databinding.NewBookmarkRouteIteamBinding

/**
 * Layout steps of a bookmark's route rows. kind 3: the adapter's top margin for the row's item
 * view is the height of its header label while that label shows, else 0 (the row keeps its
 * params).
 */
class RouteDetailRunnable(private val kind: Int, private val binding: Any, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val row = binding as NewBookmarkRouteIteamBinding
                val header = row.newBookmarkRouteIteamHeaderLabel
                (target as BookmarkAdapter).routeDetailTopMargin = if (header.visibility == View.VISIBLE) {
                    header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    header.measuredHeight
                } else 0
            }
        }
    }
}
