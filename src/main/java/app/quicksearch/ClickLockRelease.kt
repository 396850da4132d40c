package app.quicksearch

import com.galbefen.Main

/**
 * Posted a second after a quick search result opened its action menu, so clicks count again:
 * kind 1 frees the result click lock, kind 2 the station pop-up flag.
 */
class ClickLockRelease(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> Main.quickSearchClickLock = false
            2 -> Main.quickSearchPopupShown = false
        }
    }
}
