/*
 * Sizes views once their layout is known, acting as a global layout listener with two jobs chosen
 * by the constructor through mode. Mode 0 reads two dialog labels, then places and widens the
 * first child of a frame and stores a top margin on a RouteSearchAdapter. Mode 1 records the
 * measured tab widths for a HorizontalTabBar. Both jobs remove a listener from the tree observer
 * and null the owner's reference once the measurements are taken.
 */
package app.ui2

import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.GeneralDialog
import app.ui4.HorizontalTabBar
import app.util2.UiHelper
import kotlin.jvm.internal.Ref

class LayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 0 means the route search frame and any other value means the tab bar; state, holder and
     * container keep that mode's objects, which onGlobalLayout casts back.
     */
    val mode: Int
    val state: Any
    val holder: Any
    val container: ViewGroup

    constructor(adapter: RouteSearchAdapter, dialog: GeneralDialog, frame: FrameLayout, marker: Int, variant: Int) {
        mode       = 0
        state      = adapter
        holder     = dialog
        container  = frame
    }

    /**
     * isFirstLayout is a shared box, so the code that created it also sees the flag when it is
     * cleared here.
     */
    constructor(isFirstLayout: Ref.BooleanRef, tabBar: HorizontalTabBar, layout: LinearLayout) {
        mode       = 1
        state      = isFirstLayout
        holder     = tabBar
        container  = layout
    }

    override fun onGlobalLayout() {
        when(mode) {
            0 -> {
                val adapter            = state as RouteSearchAdapter
                val dialog             = holder as GeneralDialog
                var frame              = container as FrameLayout

                var viewMaxHeight = 0
                var isViewLayoutCompleted = false

                val label1 = dialog.quickSearchSpecialTitle as TextView
                val label2 = dialog.quickSearchCircularTitle as TextView

                // The first label with text sets the height, so label1 wins when both have text;
                // if neither has text, nothing is sized and the listener is removed.
                if (label1.text.isNotEmpty()) {
                    viewMaxHeight = label1.height
                    isViewLayoutCompleted = true
                }
                else if (label2.text.isNotEmpty()) {
                    viewMaxHeight = label2.height
                    isViewLayoutCompleted = true
                }

                if (isViewLayoutCompleted) {
                    // A zero height means the label is not laid out yet, so the listener stays
                    // registered and tries again on the next pass.
                    if (viewMaxHeight != 0) {
                        var maxViewWidth = (dialog.busDetailLayout as LinearLayout).width

                        // The width is the larger of the detail layout width and the two labels
                        // together; for example, 300 against 180 + 150 = 330 gives 330.
                        if (label1.width + label2.width > maxViewWidth) {
                            maxViewWidth = label1.width + label2.width
                        }

                        // The margin is half the label height, so 40 gives 20; the adapter keeps
                        // the value and it is also set as the child's top margin.
                        adapter.topMargin = viewMaxHeight / 2
                        val params = FrameLayout.LayoutParams(maxViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT)
                        params.setMargins(0, adapter.topMargin, 0, 0)
                        frame.getChildAt(0).layoutParams = params


                        frame.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        adapter.layoutListener = null
                    }
                }
                else {
                    frame.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adapter.layoutListener = null
                }
            }
            else -> {
                val isFirstLayout   = state as Ref.BooleanRef
                val tabBar          = holder as HorizontalTabBar
                val layout          = container as LinearLayout

                if(isFirstLayout.element) {
                    // Measure the tabs only on the first layout pass, then unregister.

                    isFirstLayout.element = false
                    UiHelper.logDebug("[viewTreeObserver] $tabBar")

                    tabBar.scrollWidth = layout.measuredWidth

                    val tabCount = layout.childCount
                    // There is one entry per child, filled with measuredWidth in child order, so
                    // index i matches tab i.
                    tabBar.childLayoutWidth = Array(tabCount) { 0 }

                    for (i in 0 until tabCount) {
                        val view = layout.getChildAt(i)
                        tabBar.childLayoutWidth[i] = view.measuredWidth
                    }

                    // A pending scroll to the selected tab runs only once, now that the widths
                    // exist, and then the flag is cleared.
                    if (tabBar.isActive) {
                        tabBar.scrollToIndex(tabBar.selectedIndex, null)
                        tabBar.isActive = false
                    }

                    layout.gravity = Gravity.CENTER

                    // Unregisters through the tab bar's stored reference and then clears that
                    // reference.
                    layout.viewTreeObserver.removeOnGlobalLayoutListener(tabBar.globalLayoutListener)

                    tabBar.globalLayoutListener = null
                }
            }
        }
    }
}
