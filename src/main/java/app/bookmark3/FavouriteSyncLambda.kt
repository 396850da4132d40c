/*
 * Persists the controller's ETA requests through MainActivity, then has the controller fetch ETAs;
 * the coroutine scope argument goes unused.
 */
package app.bookmark3

import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class FavouriteSyncLambda(
    private val controller: BookmarkView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val requests = controller.etaRequests
        MainActivity.saveEtaRequests(requests)
        controller.fetchEtas()
    }
}
