/*
 * Marks the detail sheet as initialized, then asks the presenter to maybe show detail 1, passing
 * the three flags' values as they stand when this runs, not when it was built.
 */
package app.routesearch

import kotlin.jvm.internal.Ref

class DeferredReloadAction(val initialized: Ref.BooleanRef,
                           val closedSheet: RouteSearchP2PDetailPresenter,
                           val expandFirst: Ref.BooleanRef,
                           val topSheetOpen: Ref.BooleanRef,
                           val nextReport: Ref.BooleanRef) : Function0<Unit> {

    override fun invoke() {
        initialized.element = true
        val tmp = this.closedSheet
        val ref1 = this.expandFirst.element
        val ref2 = this.topSheetOpen.element
        val ref3 = this.nextReport.element
        RouteSearchP2PDetailPresenter.maybeShowDetail(tmp, 1, true, ref1, ref2, ref3)
    }
}
