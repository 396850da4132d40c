package app.home

import android.view.View

/**
 * Clicks of the home search panel. mode 0: the search box opens the quick search.
 */
class ExpandClickListener(private val owner: HomeSearchView, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> owner.activity.getQuickSearchDialog().buildDialog("homeView", "")
        }
    }
}
