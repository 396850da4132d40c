package app.routesearch

import android.view.View

/** A remark label of the point-to-point detail (kind 0) opens its link, when it has one. */
class RemarkClickListener(private val kind: Int, private val url: String, private val presenter: RouteSearchP2PDetailPresenter) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (url.isNotEmpty()) {
            presenter.routeSearchP2PContentView.openUrl(url)
        }
    }
}
