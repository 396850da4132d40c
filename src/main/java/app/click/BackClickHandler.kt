package app.click

import android.view.View

/**
 * The LRT route page's back button: kind 1 (on a route's stop list) goes back to the list of
 * routes, kind 0 (on the list of routes) leaves the page.
 */
class BackClickHandler(private val owner: LrtRouteView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> owner.showRouteList()
            else -> owner.context.goBack()
        }
    }
}
