package app.viewbinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * Views of the nearby search panel (nearby_search_view): the two tab buttons (nearby routes and
 * route info), the containers of the two tabs, the container holding both and the root.
 */
class NearbySearchViewBinding(
    val nearbySearchButtonA: Button,
    val nearbySearchButtonB: Button,
    val nearbySearchMainInfoView: LinearLayout,
    val nearbySearchMainTransportView: LinearLayout,
    val nearbySearchMainView: RelativeLayout,
    val nearbySearchView: LinearLayout
) {
    /** The panel's layers that take the tab bar's background: the root, the tabs' row and body. */
    val topLayout: View get() = nearbySearchView
    val headerLayout: View get() = nearbySearchView
    val buttonLayout: View get() = nearbySearchButtonA.parent as View
    val tabLayout: View get() = nearbySearchMainView
}
