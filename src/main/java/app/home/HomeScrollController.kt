package app.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * The home page's header and footer as the home search panel's scroll listener
 * (app.ui4.ScrollChangeListener, type 1) drives them. Inferred from that caller and from
 * ExpandViewController.setExpandState:
 * - mode 1 is the panel at its partial height with header and bottom menu shown; mode 2 is the
 *   panel scrolled down, where the header view and the bottom menu go (as setExpandState(2) hides
 *   the home footer). It starts at 1, the state the home page opens in.
 * - header.container is the frame of the panel's drag handle, header.view the panel's header bar,
 *   footer the bottom menu bar (HomeView.PanelViews).
 * - updateTop moves the panel to the mode's expand state; updateBottom slides the bottom menu out
 *   by its height in mode 2 and back in mode 1.
 */
class HomeScrollController(private val home: HomeView) {

    var mode = 1

    inner class Header {
        val container: FrameLayout get() = home.mainLayout.expandArrowImgView
        val view: LinearLayout get() = home.binding.headerBar
    }

    val header = Header()
    val footer: View get() = home.binding.footerBar

    fun updateTop(mode: Int) {
        home.setExpandState(mode)
    }

    fun updateBottom(mode: Int) {
        footer.translationY = if (mode == 2) footer.height.toFloat() else 0f
    }
}
