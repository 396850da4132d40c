/*
 * Sets the shared forced flag, then calls maybeShowDetail with 3, flag1, flag2, true and flag3,
 * each flag read when invoked.
 */
package app.routesearch

import kotlin.jvm.internal.Ref

class FlagSetThird(private val forced: Ref.BooleanRef, private val owner: RouteSearchP2PDetailPresenter, private val flag1: Ref.BooleanRef, private val flag2: Ref.BooleanRef, private val flag3: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        forced.element = true
        RouteSearchP2PDetailPresenter.maybeShowDetail(owner, 3, flag1.element, flag2.element, true, flag3.element)
    }
}
