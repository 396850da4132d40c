/*
 * Global layout listener for the home view with two modes. Mode 0 runs once: while the twelfth
 * switch row is on screen it hides the lower part if the current height is at most the partial
 * height, then unregisters rootLayoutListener. Other modes recompute panel heights from measured
 * views and the font scale, calling setHeightParams only when the title height differs from
 * pendingX.
 */
package app.home

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.util2.UiHelper
import com.galbefen.Main

class LayoutChangeListener(
    private val view: HomeView,
    private val mode: Int // 0 = one-shot layout of the lower part, otherwise height recalculation
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val v = view
                UiHelper.logDebug("[viewTreeObserver] $v")
                val isVisible = UiHelper.isViewVisibleOnScreen(v.binding.twelfthSwitchRow as LinearLayout)
                if (isVisible) {
                    val currentHeight = v.currentParams.height
                    val collapsedHeight = v.collapsedParams.height
                    val partialHeight = v.partialParams.height
                    val expandedHeight = v.expandedParams.height
                    val lowerPart = v.binding.fourteenthCaptionText as FrameLayout
                    lowerPart.visibility = if (currentHeight <= partialHeight) View.GONE else View.VISIBLE
                }
                val bgHomeSearch = v.binding.tenthDivider as FrameLayout
                // Unregisters the listener held in rootLayoutListener and nulls the field.
                bgHomeSearch.viewTreeObserver.removeOnGlobalLayoutListener(v.rootLayoutListener)
                v.rootLayoutListener = null
            }
            else -> {
                val v = view
                if (!UiHelper.isViewVisibleOnScreen(v.binding.twelfthSwitchRow as LinearLayout)) return
                val segmentHeight = (v.binding.eighthSwitchRow as LinearLayout).height.toFloat()
                // Scaled segment height plus 35, e.g. 90 px at scale 1.5 gives 60 + 35 = 95.
                val marginHeight = (segmentHeight / Main.defaultFontScale).toInt() + 35
                val searchView = v.sectionManager
                val searchBarHeight = searchView.mainLayout.searchBarLayout.height
                val resultPanel = v.resultPanel
                var titleHeight =
                    ((searchBarHeight - resultPanel.mainLayout.topSection.height / 4 + 35) / Main.defaultFontScale).toInt()
                val extraOffset: Int
                // The announcement bar height is added to the title height and kept as pendingY,
                // so a change in it is noticed by the check below.
                if (Main.newsOnOtherEnable) {
                    extraOffset = v.activity.newsBar().announcementViewContainer.height
                    titleHeight += (extraOffset / Main.defaultFontScale).toInt()
                } else {
                    extraOffset = 0
                }
                // E.g. counterV 900 at scale 1.5 gives 600 - 100 = 500.
                val curvatureHeight = (Main.counterV / Main.defaultFontScale - 100).toInt()
                // Only when the list has content, the title is below the scaled counterV, and the
                // language, font adjustment or offset has changed does it also call
                // expandViewChange(1) and reset the pager to page 0.
                if (resultPanel.mainLayout.listSection.height > 0 && titleHeight < Main.counterV / Main.defaultFontScale &&
                    (v.currentFilter != Main.languageCode || v.zoomLevel != Main.fontAdjust || v.pendingY != extraOffset)
                ) {
                    if (v.pendingX != titleHeight) {
                        v.pendingX = titleHeight
                        v.pendingY = extraOffset
                        v.currentFilter = Main.languageCode
                        v.zoomLevel = Main.fontAdjust
                        v.setHeightParams(marginHeight, titleHeight, curvatureHeight)
                        v.expandViewChange(1)
                        searchView.contentPager.currentItem = 0
                    }
                } else if (v.pendingX != titleHeight) {
                    v.pendingX = titleHeight
                    v.pendingY = extraOffset
                    v.currentFilter = Main.languageCode
                    v.zoomLevel = Main.fontAdjust
                    v.setHeightParams(marginHeight, titleHeight, curvatureHeight)
                }
            }
        }
    }
}
