package app.journey

import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Once the marker layout is laid out, shrinks its image so that the whole layout is no taller
 * than targetHeight (the title row keeps its height), then stops listening.
 */
class LayoutFitListener(
    private val markerLayout: LinearLayout,
    private val imageView: ImageView,
    private val targetHeight: Int,
    private val builder: MarkerViewBuilder,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        markerLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val excess = markerLayout.height - targetHeight
        if (excess > 0 && imageView.height > excess) {
            val params = imageView.layoutParams
            params.height = imageView.height - excess
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }
}
