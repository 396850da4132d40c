/*
 * When invoked after a fetch, re-renders the owner's view for the stored mode; every type value
 * leads to the same render.
 */
package app.tordato

import kotlin.jvm.internal.Lambda

class LiveTrafficCallback(
    private val owner: LiveTrafficView,
    private val selectedTabIdx: Int,
    private val type: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        when(type){
            0-> owner.render(selectedTabIdx)
            1-> owner.render(selectedTabIdx)
            else-> owner.render(selectedTabIdx)
        }
    }
}
