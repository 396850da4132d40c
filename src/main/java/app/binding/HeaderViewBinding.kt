package app.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Views of the header with three buttons a side (header_view), under the names the header panel
 * reads: zoom0Label the title, headerView, webviewContainer and mapView the left icons,
 * zoomC3View, zoomLabelView and zoomSpareView the right icons, zoom1Label and zoomC4View the
 * first left and right labels, headerRight2Label the second right label and zoomHView the root.
 */
class HeaderViewBinding(
    val zoom0Label: TextView,
    val headerView: ImageView,
    val zoom1Label: TextView,
    val headerLeft1View: RelativeLayout,
    val webviewContainer: ImageView,
    val headerLeft2View: LinearLayout,
    val mapView: ImageView,
    val headerLeft3View: LinearLayout,
    val headerLeftView: LinearLayout,
    val zoomC3View: ImageView,
    val zoomC4View: TextView,
    val headerRight1View: RelativeLayout,
    val zoomLabelView: ImageView,
    val headerRight2Label: TextView,
    val headerRight2View: LinearLayout,
    val zoomSpareView: ImageView,
    val headerRight3View: LinearLayout,
    val zoomHView: LinearLayout,
)
