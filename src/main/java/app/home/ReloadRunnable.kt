package app.home

/**
 * Delayed reloads of the home search panel: mode 0 its bookmarks and shortcuts, any other mode
 * the news list (promotions).
 */
class ReloadRunnable(private val owner: HomeSearchView, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> owner.reloadData()
            else -> owner.refreshInfo()
        }
    }
}
