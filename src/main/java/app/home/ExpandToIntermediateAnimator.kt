/*
 * Shrinks the seventh switch row from expanded to partial height over 100 ms, re-posting every 10
 * ms and measuring elapsed time from the start time held in expandTargetHeight. When done it sets
 * state 1 and page 0, then queues clear-focus, scroll-to-top and, after 300 ms, the step that ends
 * shortcut editing and re-enables scrolling.
 */
package app.home

import android.os.Handler
import android.os.Looper
import app.util2.UiHelper
import kotlin.jvm.internal.Ref

class ExpandToIntermediateAnimator(
    private val expandTargetHeight: Long,
    private val isCurrent: Ref.BooleanRef,
    private val tempHeight: Ref.IntRef,
    private val owner: HomeView
) : Runnable {

    override fun run() {
        UiHelper.logDebug("tempHeight = ${tempHeight.element}")
        val b2 = System.currentTimeMillis() - expandTargetHeight
        if (b2 < 100) {
            val b3 = owner.expandedParams.height
            val b4 = b3 - owner.partialParams.height
            // E.g. expanded 600, partial 200 and 25 ms elapsed give 600 - 0.25 * 400 = 500.
            tempHeight.element = (b3 - b2.toDouble() / 100 * b4).toInt()
            UiHelper.logDebug("expandViewChange B3 = ${tempHeight.element}")
            owner.activity.uiHandler.postDelayed(this, 10)
        } else {
            isCurrent.element = true
            owner.currentState = 1
            // The last frame snaps to the exact partial height rather than an interpolated value.
            tempHeight.element = owner.partialParams.height
            owner.sectionManager.currentPage = 0
        }
        owner.currentParams.height = tempHeight.element
        owner.binding.seventhSwitchRow.setLayoutParams(owner.currentParams)
        owner.binding.seventhSwitchRow.invalidate()
        if (isCurrent.element) {
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 0), 50)
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 1), 10)
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 2), 300)
        }
    }
}
