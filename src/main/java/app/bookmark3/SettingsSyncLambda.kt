/*
 * Stores the controller's ETA requests with MainActivity, then triggers the controller's ETA
 * fetch; the passed scope is not used.
 */
package app.bookmark3

import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope

internal class SettingsSyncLambda(
    private val controller: BookmarkView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val requests = controller.etaRequests
        MainActivity.saveEtaRequests(requests)
        controller.fetchEtas()
    }
}
