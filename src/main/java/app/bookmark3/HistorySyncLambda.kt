/*
 * Saves the controller's current ETA requests via MainActivity and then asks the controller to
 * fetch ETAs, ignoring the scope.
 */
package app.bookmark3

import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class HistorySyncLambda(
    private val controller: BookmarkView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val requests = controller.etaRequests
        MainActivity.saveEtaRequests(requests)
        controller.fetchEtas()
    }
}
