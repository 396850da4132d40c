package app.views

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The views of one MTR direction block (mtr_eta_data_view): the direction header, the ETA data
 * area and its item container, the column labels and the remark shown when there is no ETA.
 */
class AnnouncementViewBinding(
    @JvmField val destination: TextView,
    @JvmField val directionBookmarkImg: ImageView,
    @JvmField val directionText: TextView,
    @JvmField val directionTextLayout: LinearLayout,
    @JvmField val etaDataLayout: LinearLayout,
    @JvmField val root: LinearLayout,
    @JvmField val etaItemContainer: LinearLayout,
    @JvmField val nextArrival: TextView,
    @JvmField val platform: TextView,
    @JvmField val remarkText: TextView,
    @JvmField val trainCarText: TextView
)
