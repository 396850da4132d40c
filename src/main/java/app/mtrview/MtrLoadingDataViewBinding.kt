package app.mtrview

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The views of one train car row (mtr_loading_data_view): car number, loading image and text. */
class MtrLoadingDataViewBinding(
    @JvmField val root: LinearLayout,
    @JvmField val trainCarNumText: TextView,
    @JvmField val trainCarStatusImg: ImageView,
    @JvmField val trainCarStatusText: TextView
)
