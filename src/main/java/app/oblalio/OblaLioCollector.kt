/*
 * Runs as a coroutine body that asks IncidentCache to fetch incidents and hands the result to the
 * kind-0 update callback.
 */
package app.oblalio

import app.cache.callbacks.IncidentCache
import kotlinx.coroutines.CoroutineScope

class OblaLioCollector(private val owner: OblaLioPage) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        IncidentCache.fetchIncidents(owner.activity, OblaLioUpdateCallback(owner, 0))
    }
}
