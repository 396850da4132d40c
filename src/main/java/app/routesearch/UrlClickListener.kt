package app.routesearch

import android.view.View

class UrlClickListener(
    private val host: RouteSearchP2pDetailView,
    private val urlStr: String,
    private val variant: Int
) : View.OnClickListener {
    // Every variant opens the same URL
    override fun onClick(v: View?) {
        // urlStr is passed to openUrl unchanged, with no encoding or checking here.
        host.openUrl(urlStr)
    }
}
