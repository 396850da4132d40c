/*
 * Reacts to scroll changes in one of two views, chosen by type. Type 0 copies a HorizontalTabBar's
 * horizontal scroll position into its scrollOffset. Any other type treats obj as a HomeSearchView
 * and switches the main controller between mode 1 and mode 2 as the user scrolls down or back up,
 * showing or hiding the header and footer to match. currentPage holds the scrollY seen on the
 * previous call, is compared with the current one to tell the direction, and is updated at the end
 * of every such call. obj must match type, or the cast throws ClassCastException.
 */
package app.ui4

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.home.HomeSearchView

class ScrollChangeListener(private val type: Int, private val obj: Any) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        when (type) {
            0 -> {
                val homeTabBar = obj as HorizontalTabBar
                homeTabBar.scrollOffset = homeTabBar.scrollView.scrollX
            }
            else -> {
                val homeSearchView = obj as HomeSearchView

                val scrollView = homeSearchView.mainLayout.scrollView
                if (!homeSearchView.isShortcutEditable) {

                    // Scrolling down: the previous position is above zero, not greater than the
                    // current one, the current one is past 50, and the controller is still in mode
                    // 1. For example, going from 40 to 60 switches to mode 2, which keeps the
                    // header container but hides the header view and the footer.
                    if (homeSearchView.currentPage > 0 && homeSearchView.currentPage <= scrollView.scrollY &&
                            scrollView.scrollY > 50 && homeSearchView.activity.mainController.mode == 1) { //Scrolling down
                        homeSearchView.activity.mainController.mode = 2
                        homeSearchView.activity.mainController.updateTop(2)
                        homeSearchView.activity.mainController.updateBottom(2)
                        (homeSearchView.activity.mainController.header.container as FrameLayout).setVisibility(View.VISIBLE)
                        homeSearchView.activity.mainController.header.view.setVisibility(View.INVISIBLE)
                        homeSearchView.activity.mainController.footer.setVisibility(View.INVISIBLE)

                    } else if (homeSearchView.currentPage > 0 && homeSearchView.currentPage > scrollView.scrollY && scrollView.scrollY < 20 &&
                            homeSearchView.activity.mainController.mode == 2) {
                        // scrolled back up near the top
                        scrollView.fling(0)
                        // Back near the top: the previous position is greater than the current
                        // one, the current one is under 20, and the mode is 2, as in 30 to 10.
                        // fling(0) stops the remaining momentum before mode 1 and the full header
                        // and footer are restored.
                        homeSearchView.activity.mainController.mode = 1
                        homeSearchView.activity.mainController.updateTop(1)
                        homeSearchView.activity.mainController.updateBottom(1)
                        (homeSearchView.activity.mainController.header.container as FrameLayout).setVisibility(View.VISIBLE)
                        homeSearchView.activity.mainController.header.view.setVisibility(View.VISIBLE)
                        homeSearchView.activity.mainController.footer.setVisibility(View.VISIBLE)

                    }
                } else {
                    // While shortcuts are editable, the view is pinned: in mode 1, any move that
                    // is not upward snaps back to 0 and hides the header container.
                    if (homeSearchView.activity.mainController.mode == 1 && homeSearchView.currentPage <= scrollView.scrollY) {

                        scrollView.scrollTo(0, 0)
                        (homeSearchView.activity.mainController.header.container as FrameLayout).setVisibility(View.GONE)
                        homeSearchView.activity.mainController.header.view.setVisibility(View.VISIBLE)
                        homeSearchView.activity.mainController.footer.setVisibility(View.VISIBLE)
                    } else if (homeSearchView.activity.mainController.mode == 2 && homeSearchView.currentPage >= scrollView.scrollY) {
                        // In mode 2, a move that is not downward is held at y 1 instead.
                        scrollView.scrollTo(0, 1)
                    }
                }
                // Stored so that the next callback can compare against this position.
                homeSearchView.currentPage = scrollView.scrollY
            }
        }
    }
}
