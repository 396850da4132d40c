/*
 * Drives a pulsing ring on each animator frame. It grows an image view and fades its drawable
 * until a size limit is reached, then restarts the pulse. After three pulses it resets the counter
 * and ends the animator. Mode 0 keeps the pulse state on a MapOverlayController; any other mode
 * keeps it on a LocationOverlay, with the same arithmetic. The IntRef counter is shared with
 * whoever built the listener.
 */
package app.map2

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.RelativeLayout
import app.wayfinder.LocationOverlay
import kotlin.jvm.internal.Ref

class PulseRingUpdateListener(
    private val index: Ref.IntRef,
    private val owner: Any,
    private val animationImg: ImageView,
    private val animationDrawable: GradientDrawable,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                val controller = owner as MapOverlayController
                val idx = index.element
                if (idx < 3) {
                    val pulseSize = controller.pulseRepeat
                    // Starting from 10 and alpha 150, each frame adds 2 to the size and takes 2
                    // from the alpha. After 75 frames the size reaches 160 and the alpha 0.
                    if (pulseSize < 160) {
                        controller.pulseRepeat = pulseSize + 2
                        controller.pulseDuration = controller.pulseDuration - 2
                        // The pixel size is the logical size times scaleFactor, truncated toward
                        // zero.
                        val newSize = (controller.pulseRepeat * controller.scaleFactor).toInt()
                        val params = RelativeLayout.LayoutParams(newSize, newSize)
                        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which keeps the ring centred
                        // as it grows.
                        params.addRule(13)
                        animationImg.layoutParams = params
                        animationDrawable.alpha = controller.pulseDuration
                    } else {
                        // The pulse count advances, and the size and alpha return to 10 and 150
                        // for the next pulse.
                        index.element = idx + 1
                        controller.pulseRepeat = 10
                        controller.pulseDuration = 150
                    }
                } else {
                    // Resetting to 0 lets a later start of the animator run three full pulses
                    // again.
                    index.element = 0
                    controller.pulseAnimator.end()
                }
            }
            else -> {
                val overlay = owner as LocationOverlay
                val idx = index.element
                if (idx < 3) {
                    val pulseSize = overlay.maxRadius
                    if (pulseSize < 160) {
                        overlay.maxRadius = pulseSize + 2
                        overlay.animationDuration = overlay.animationDuration - 2
                        val newSize = (overlay.maxRadius * overlay.scaleFactor).toInt()
                        val params = RelativeLayout.LayoutParams(newSize, newSize)
                        params.addRule(13)
                        animationImg.layoutParams = params
                        animationDrawable.alpha = overlay.animationDuration
                    } else {
                        index.element = idx + 1
                        overlay.maxRadius = 10
                        overlay.animationDuration = 150
                    }
                } else {
                    index.element = 0
                    overlay.vAnimator.end()
                }
            }
        }
    }
}
