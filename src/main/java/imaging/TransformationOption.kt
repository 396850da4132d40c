package imaging

import android.graphics.drawable.Drawable
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * The transition of animated image loads: the new image fades in over the old one. source is the
 * media helper of the load, kept for the decoder options of the request.
 */
class TransformationOption(val source: Any) : TransitionOptions<TransformationOption, Drawable>() {
    init {
        transition(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())
    }
}
