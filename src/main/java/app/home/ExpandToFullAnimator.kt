/*
 * Animates the seventh switch row from partial to expanded height over 100 ms, re-posting itself
 * every 10 ms; expandTargetHeight holds the start time, and the shared Ref holders carry the done
 * flag and current height between runs. On finishing it sets state 2 and page 999 and queues
 * scroll steps 3, 4 and 5.
 */
package app.home

import android.os.Handler
import android.os.Looper
import app.util2.UiHelper
import kotlin.jvm.internal.Ref

class ExpandToFullAnimator(
    private val expandTargetHeight: Long,
    private val isCurrent: Ref.BooleanRef,
    private val tempHeight: Ref.IntRef,
    private val owner: HomeView
) : Runnable {

    override fun run() {
        UiHelper.log("expandViewChange C2")
        val b2 = System.currentTimeMillis() - expandTargetHeight
        if (b2 < 100) {
            val b3 = owner.partialParams.height.toDouble()
            val b4 = owner.expandedParams.height - b3
            // Linear interpolation, e.g. partial 200, expanded 600 and 50 ms elapsed give 200 +
            // 400 * 0.5 = 400.
            tempHeight.element = (b3 + b4 * (b2.toDouble() / 100)).toInt()
            UiHelper.logDebug("expandViewChange C3 = ${tempHeight.element}, 100, $b2, ${b2.toDouble() / 100}")
            owner.activity.uiHandler.postDelayed(this, 10)
        } else {
            isCurrent.element = true
            tempHeight.element = owner.expandedParams.height
            owner.currentState = 2
            owner.sectionManager.currentPage = 999
        }
        owner.currentParams.height = tempHeight.element
        owner.binding.seventhSwitchRow.setLayoutParams(owner.currentParams)
        owner.binding.seventhSwitchRow.invalidate()
        if (isCurrent.element) {
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 3), 50)
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 4), 10)
            Handler(Looper.getMainLooper()).postDelayed(DelayedScrollAction(owner, 5), 50)
        }
    }
}
