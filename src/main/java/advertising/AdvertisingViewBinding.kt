package advertising

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * Views of R.layout.advertising_dialog_layout, in the order AdvertisingView looks them up. The
 * names are the ones its code reads: showEmeter is the content pager, markerColor the "not show"
 * button, feeStr the close-function button, shareImageView and shareTextView the share icons.
 */
class AdvertisingViewBinding(
    val bottomView: LinearLayout,
    val closeBtn: Button,
    val rootLayout: ConstraintLayout,
    val showEmeter: ViewPager2,
    val indexView: LinearLayout,
    val everydayBtn: Button,
    val headerCloseImg: ImageView,
    val headerPage: TextView,
    val shareImageView: ImageView,
    val shareTextView: ImageView,
    val markerColor: Button,
    val topView: LinearLayout,
    val feeStr: Button
)
