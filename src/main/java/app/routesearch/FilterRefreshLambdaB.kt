/*
 * Sets the shared triggered flag, then calls maybeShowDetail with mode 2 and true in the first
 * boolean slot.
 */
package app.routesearch

import kotlin.jvm.internal.Ref

class FilterRefreshLambdaB(
    private val triggered: Ref.BooleanRef,
    private val host: RouteSearchP2PDetailPresenter,
    private val flagB: Ref.BooleanRef,
    private val flagC: Ref.BooleanRef,
    private val flagD: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        triggered.element = true
        // Reads each captured flag when invoked, not when built.
        RouteSearchP2PDetailPresenter.maybeShowDetail(host, 2, true, flagB.element, flagC.element, flagD.element)
    }
}
