package app.databinding

import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The views of the home map's buttons (home_map_fab): the top bar with the search field, search,
 * setting and map layer buttons, the weather box, the copyright line and the direction button.
 */
class HomeMapFabBinding(
    @JvmField val horizontalBar: HorizontalScrollView,
    @JvmField val mapLayerButtonImg: ImageView,
    @JvmField val searchButtonImg: ImageView,
    @JvmField val searchButtonLabel: TextView,
    @JvmField val searchButtonView: LinearLayout,
    @JvmField val searchField: TextView,
    @JvmField val searchView: LinearLayout,
    @JvmField val settingButtonImg: ImageView,
    @JvmField val topBar: LinearLayout,
    @JvmField val weatherImg: ImageView,
    @JvmField val weatherLabel: TextView,
    @JvmField val weatherView: LinearLayout,
    @JvmField val root: LinearLayout,
    @JvmField val copyRightTv: TextView,
    @JvmField val directionButton: LinearLayout,
    @JvmField val directionButtonImg: ImageView
)
