/*
 * Requests roadwork data and delivers it to an OblaLioUpdateCallback with code 5.
 */
package app.oblalio

import app.cache.callbacks.RoadworkCache

fun OblaLioPage.loadBitmap() {
    RoadworkCache.fetchRoadworks(
        activity,
        OblaLioUpdateCallback(
            this,
            5
        )
    )
}
