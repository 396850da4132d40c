/*
 * Runnable that the expand animators post with short delays to tidy the home view's scroll view
 * after a height change; mode selects one step, and modes 0 and 3 both just clear focus.
 */
package app.home

import android.view.View

class DelayedScrollAction(
    private val owner: HomeView,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val v = owner
                v.sectionManager.mainLayout.scrollView.clearFocus()
            }
            1 -> {
                val v = owner
                v.sectionManager.mainLayout.scrollView.fullScroll(View.FOCUS_UP)
                v.sectionManager.mainLayout.scrollView.invalidate()
            }
            2 -> {
                val v = owner
                // Shared by mode 2 and the default branch, which mode 5 from the full-expand
                // animator reaches: shortcut editing ends and scrolling is allowed again.
                v.sectionManager.isShortcutEditable = false
                v.sectionManager.mainLayout.scrollView.setScrollingEnabled(true)
            }
            3 -> {
                val v = owner
                v.sectionManager.mainLayout.scrollView.clearFocus()
            }
            4 -> {
                val v = owner
                val s = v.sectionManager.mainLayout.scrollView
                // Moves 200 px down from the current offset, e.g. scrollY 50 becomes 250.
                s.scrollTo(0, s.scrollY + 200)
                v.sectionManager.mainLayout.scrollView.invalidate()
            }
            else -> {
                val v = owner
                v.sectionManager.isShortcutEditable = false
                v.sectionManager.mainLayout.scrollView.setScrollingEnabled(true)
            }
        }
    }
}
