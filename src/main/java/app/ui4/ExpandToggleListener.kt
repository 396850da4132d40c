/*
 * Handles taps on an expand control by moving the owning ExpandViewController between numbered
 * expand states, chosen by the action code fixed at construction. Action 0 steps the state up one
 * level. Action 1 steps it down one level. Any other value cycles through states, and only when
 * Main.isFourthSwitchEnabled is set. Every path reads owner.currentState and writes through
 * owner.setExpandState, and updateFullScreenButton is called exactly when state 0 is entered or
 * left.
 */
package app.ui4

import android.view.View
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

// --- Expand Button Click Listener ---
class ExpandToggleListener(
    private val owner: ExpandViewController,
    private val action: Int
) : View.OnClickListener {

    /**
     * The view argument is ignored, so one listener instance always performs the same kind of
     * step, whichever view was tapped.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // Maximize: State 0 -> 1, or 1 -> 2
                UiHelper.logd("[bug fix] EX1 | ${owner.viewName}")
                // For routeSearchView the tap is dropped while route search is inactive, so
                // neither the state nor the full-screen button changes.
                if (owner.viewName == "routeSearchView" && !owner.activity.stateHolder().routeSearch.isActive) {
                    return
                }
                // Maximize never goes past state 2: taps from 0 give 0 -> 1 -> 2, and a third tap
                // does nothing.
                when (owner.currentState) {
                    0 -> {
                        owner.setExpandState(1)
                        // Minimized -> Expanded
                        owner.updateFullScreenButton(true)
                    }

                    1 -> {
                        owner.setExpandState(2)
                    }

                    2 -> {} // Can't maximize more
                }
            }

            1 -> {
                // Minimize: State 2 -> 1, or 1 -> 0
                UiHelper.logd("[bug fix] EX2 | ${owner.viewName}")
                // Same route search guard as the maximize path.
                if (owner.viewName == "routeSearchView" && !owner.activity.stateHolder().routeSearch.isActive) {
                    return
                }
                // Mirror of maximize: from 2, taps give 2 -> 1 -> 0, and only the 1 -> 0 step
                // switches the full-screen button off.
                when (owner.currentState) {
                    2 -> {
                        owner.setExpandState(1)
                        // Full -> Expanded
                    }

                    1 -> {
                        owner.setExpandState(0)
                        owner.updateFullScreenButton(false)
                        // Expanded -> Minimized
                    }

                    0 -> {} // Can't minimize more
                }
            }

            else -> {
                // Toggle: step through the expand states
                UiHelper.logd("[bug fix] EX3 | ${owner.viewName}")
                if (owner.viewName == "routeSearchView" && !owner.activity.stateHolder().routeSearch.isActive) {
                    return
                }
                // With the switch off, the toggle action does nothing at all; state 3 is reachable
                // only through this branch.
                if (Main.isFourthSwitchEnabled) {
                    when (owner.currentState) {
                        1 -> {
                            // From 1 the toggle climbs to 2 only when a track is available and
                            // travel mode is DRIVE; otherwise it collapses to 0. In a non-drive
                            // mode, taps therefore go 0 -> 1 -> 0 -> 1.
                            if (owner.activity.isTrackAvailable() && owner.activity.stateHolder().travelMode == "DRIVE") {
                                owner.setExpandState(2)
                            } else {
                                owner.setExpandState(0)
                                owner.updateFullScreenButton(false)
                                // 4th switch "expanded" -> "minimized"
                            }
                            // The arrow's accessibility text is set after the state change:
                            // expand_off when leaving 1 or 2, expand_on when leaving 3, and
                            // nothing when leaving 0.
                            Helpers.setContentDescription(
                                owner.activity.getString(R.string.expand_off),
                                owner.activity.getString(R.string.talkback_button),
                                owner.mainLayout.expandViewLinearArrowLineView
                            )
                        }
                        2 -> {
                            // With track and DRIVE the cycle is 1 -> 2 -> 3 -> 1; if either
                            // condition is lost while in 2, the next tap drops back to 1.
                            if (owner.activity.isTrackAvailable() && owner.activity.stateHolder().travelMode == "DRIVE") {
                                owner.setExpandState(3)
                            } else {
                                owner.setExpandState(1)
                            }
                            Helpers.setContentDescription(
                                owner.activity.getString(R.string.expand_off),
                                owner.activity.getString(R.string.talkback_button),
                                owner.mainLayout.expandViewLinearArrowLineView
                            )
                            // 4th switch "full" -> "expanded"
                        }
                        3 -> {
                            owner.setExpandState(1)
                            Helpers.setContentDescription(
                                owner.activity.getString(R.string.expand_on),
                                owner.activity.getString(R.string.talkback_button),
                                owner.mainLayout.expandViewLinearArrowLineView
                            )
                            // 4th switch "track" -> "expanded"
                        }

                        // No content description is set here, so the arrow keeps the text it had
                        // before.
                        0 -> {
                            owner.setExpandState(1)
                            // 4th switch "minimized" -> "expanded"
                            owner.updateFullScreenButton(true)
                        }
                    }
                }
            }
        }
    }
}
