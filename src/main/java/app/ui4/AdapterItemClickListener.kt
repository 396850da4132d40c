package app.ui4

/**
 * Runnable of the web page's bridge, chosen by kind: 0 clears the header's buttons before the
 * page's module sets its own, 2 leaves the web app for its parent view. Other kinds do nothing.
 */
class AdapterItemClickListener(private val owner: NewWebView, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> HeaderController.resetHeaderLayout(owner.HeaderView)
            2 -> owner.handleBack(true)
        }
    }
}
