package app.oblalio

import app.cache.callbacks.NoticeCache

/**
 * Callback index 4 routes the fetched notices back into this page.
 */
fun OblaLioPage.showNews() {
    NoticeCache.fetchNotices(
        activity,
        OblaLioUpdateCallback(
            this,
            4
        )
    )
}
