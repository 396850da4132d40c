package app.layout

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The views of one light rail platform block (lrt_eta_view's platform layout): the direction
 * header, the ETA list and its container, and the text shown when there is no ETA.
 */
class CyclingController(
    @JvmField val destination: TextView,
    @JvmField val directionBookmarkImg: ImageView,
    @JvmField val directionText: TextView,
    @JvmField val directionTextLayout: LinearLayout,
    @JvmField val etaContainer: LinearLayout,
    @JvmField val root: LinearLayout,
    @JvmField val etaItems: LinearLayout,
    @JvmField val nextTrain: TextView,
    @JvmField val noEtaText: TextView,
    @JvmField val route: TextView,
    @JvmField val trainCar: TextView
)
