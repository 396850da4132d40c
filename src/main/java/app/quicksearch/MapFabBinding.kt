package app.quicksearch

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/** Views of the map's floating buttons (map_fab); mapFabMainView is its root. */
class MapFabBinding(
    val mapFabCopyRightTv: TextView,
    val mapFabCyclingMarkerLayout: LinearLayout,
    val mapFabDirectionLayout: RelativeLayout,
    val mapFabDirectionLayoutBlurBg: LinearLayout,
    val mapFabDirectionLayoutImg: RelativeLayout,
    val mapFabDriveDepartMarkerLayout: LinearLayout,
    val mapFabDriveTunnelMarkerLayout: FrameLayout,
    val mapFabMainView: LinearLayout,
    val mapFabMapLayerLayout: RelativeLayout,
    val mapFabMapLayerLayoutBlurBg: LinearLayout,
    val mapFabSpacingLayer: LinearLayout,
)
