/*
 * Handles a tap on one item of a HorizontalTabBar: it scrolls the bar to that item's index and
 * then reports the index to the bar's tab selection listener. Each instance is bound to one bar,
 * one index and one type when it is created. The type only decides which debug text is logged,
 * since every branch runs the same scroll and callback.
 */
package app.ui4

import android.view.View
import app.util2.UiHelper

/**
 * index is the tab position passed both to scrollToIndex and to the listener; type 0 and any value
 * outside 1 to 6 log the plain click text, while 1 to 6 log the button text.
 */
class HorizontalScrollClickListener(private val horizontalScrollView: HorizontalTabBar, private val index: Int, private val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> {
                UiHelper.logDebug("HorizontalScroll on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                // Because of the !!, a click throws NullPointerException unless
                // tabSelectionListener was set on the bar beforehand; this call runs only after
                // scrollToIndex has been called.
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            1 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            2 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            3 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            4 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            5 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            6 -> {
                UiHelper.logDebug("HorizontalScroll Button on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
            else -> {
                UiHelper.logDebug("HorizontalScroll on click >>>> $index")
                horizontalScrollView.scrollToIndex(index, null)
                horizontalScrollView.tabSelectionListener!!.onTabSelected(index)
            }
        }
    }
}
