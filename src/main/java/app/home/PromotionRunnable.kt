/*
 * Runnable for deferred home-screen work chosen by mode: 0 rebuilds page indicators for all page
 * shortcuts, 1 moves the news bar's announcement container into the home view's shared container,
 * and any other value scrolls the content down by one content height.
 */
package app.home

import android.view.ViewGroup
import android.view.ViewParent
import com.galbefen.ui_control.LockableNestedScrollView

class PromotionRunnable(private val owner: HomeSearchView, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                owner.buildPageIndicators(0, owner.pageShortcuts.size)
                return
            }

            1 -> {
                val parent: ViewParent? = owner.activity.newsBar().announcementViewContainer
                    .parent
                // A view can have only one parent, so it is detached before addView;
                // removeAllViews also clears every other child of that parent.
                if (parent != null) {
                    (owner.activity.newsBar().announcementViewContainer
                        .parent as ViewGroup).removeAllViews()
                }

                owner
                    .mainLayout.sharedViewContainer
                    .addView(owner.activity.newsBar().announcementViewContainer)
            }

            else -> {
                val scrollView: LockableNestedScrollView = owner.mainLayout.scrollView
                val scrollY: Int = scrollView.scrollY
                // Target is the current scroll plus the content's height, e.g. scrollY 300 and
                // height 1200 scroll to 1500, with a duration argument of 500.
                val n: Int = scrollY + owner.mainLayout.content.height
                scrollView.smoothScrollTo(0, n, 500)
            }
        }
    }
}
