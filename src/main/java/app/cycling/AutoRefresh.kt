/*
 * Coroutine body that logs, and only when the network is available calls loadTcss with an action
 * that runs TabLoader kind 0.
 */
package app.cycling

import app.cycle.loadTcss
import app.util2.UiHelper
import kotlinx.coroutines.CoroutineScope

class AutoRefresh(private val owner: CyclingView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UiHelper.logInfo("Auto refresh")
        val b = owner
        if (UiHelper.isNetworkAvailable()) loadTcss(b.activity) { TabLoader(b, 0)() }
    }
}
