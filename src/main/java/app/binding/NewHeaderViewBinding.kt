package app.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of the page header (new_header_view), under the names the header controller and its
 * callers read: dataView the background container, headerView the company icon, zoom0Label the
 * title, webviewContainer and zoomC1View the left button and its holder, zoomC2View and zoomS1View
 * the two left spacers, zoom1Label the left label, zoomV1View the divider line, mapView/zoomHView,
 * zoomC3View/zoomView and zoomLabelView/zoomSpareView the three right buttons and their holders,
 * zoomC4View the title label, rootView the title container and contentRoot the root.
 */
class NewHeaderViewBinding(
    val dataView: LinearLayout,
    val headerView: ImageView,
    val zoom0Label: TextView,
    val webviewContainer: ImageView,
    val zoomC1View: LinearLayout,
    val zoomC2View: LinearLayout,
    val zoomS1View: LinearLayout,
    val zoom1Label: TextView,
    val zoomV1View: LinearLayout,
    val mapView: ImageView,
    val zoomHView: LinearLayout,
    val zoomC3View: ImageView,
    val zoomView: LinearLayout,
    val zoomLabelView: ImageView,
    val zoomSpareView: LinearLayout,
    val zoomC4View: TextView,
    val rootView: LinearLayout,
    val contentRoot: LinearLayout,
) {
    // The title label, background bar and first right holder under the names the eATS header uses
    val headerLabel: TextView get() = zoom0Label
    val headerBar: LinearLayout get() = dataView
    val rightLayout: LinearLayout get() = zoomHView
    /** The third right button (position 2 of setRightButton), as the CCTV and cycling headers label it. */
    val rightButton: ImageView get() = zoomLabelView
    /** The same button as the bookmark button the route pages put there: its holder and its icon. */
    val bookmarkButton: LinearLayout get() = zoomSpareView
    val bookmarkIcon: ImageView get() = zoomLabelView
    // The first right button (position 0 of setRightButton), where a page puts its switch
    val switchButton: ImageView get() = mapView
}
