package app.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The views of R.layout.cycling_view, under their ids' names; cyclingView is the root. */
class CyclingViewBinding(
    val cyclingBookmarkImage: ImageView,
    val cyclingBookmarks: TextView,
    val cyclingBookmarksContainer: LinearLayout,
    val cyclingBottomContainerView: LinearLayout,
    val cyclingBottomLastUpdateLabel: TextView,
    val cyclingHeaderView: LinearLayout,
    val cyclingMainView: LinearLayout,
    val cyclingNotice: TextView,
    val cyclingNoticeContainer: LinearLayout,
    val cyclingNoticeImage: ImageView,
    val cyclingRouteSearchGoLabel: TextView,
    val cyclingRouteSearchGoView: LinearLayout,
    val cyclingRouteSearchOdView: LinearLayout,
    val cyclingRouteSearchView: LinearLayout,
    val cyclingView: LinearLayout
)
