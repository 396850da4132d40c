package app.ui4

import android.view.View

/**
 * Type picks the step direction: 0, 2 and 4 go back one page, every other type goes forward one.
 * The target is always worked out from binder.index.
 */
class PageStepListener(
    val binder: RouteSearchItemBinder,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            // The page number is not range-checked here, so page 0 can pass currentPage - 1 to
            // select().
            0 -> this.binder.activity.routeListPanel().pageSelector.select(binder.index - 1)
            1 -> this.binder.activity.routeListPanel().pageSelector.select(binder.index + 1)
            2 -> this.binder.activity.routeListPanel().pageSelector.select(binder.index - 1)
            3 -> this.binder.activity.routeListPanel().pageSelector.select(binder.index + 1)
            4 -> this.binder.activity.routeListPanel().pageSelector.select(binder.index - 1)
            else -> this.binder.activity.routeListPanel().pageSelector.select(binder.index + 1)
        }
    }
}
