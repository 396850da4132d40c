/*
 * Receives results by kind. Kinds 0 to 5 take a Boolean that says whether data changed, reload the
 * owner's list when it did and log either way. Kind 6, 7 and any other take an AlertInfo and pass
 * it to OblaLioPage.onNewsItemSelected.
 */
package app.oblalio

import app.model2.AlertInfo
import app.util2.UiHelper

/**
 * Casting a null or wrongly typed result with as throws, so kinds 0 to 5 need a Boolean and the
 * rest need an AlertInfo.
 */
class OblaLioUpdateCallback(private val owner: OblaLioPage, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val b = owner
        when (kind) {
            0 -> {
                // Kind 0 also reloads when no incident items are held yet, so an empty list gets
                // filled even if the fetch reports no change. || skips the size check once result
                // is true.
                if (result as Boolean || b.incidentItems.size == 0) {
                    b.reloadList()
                    UiHelper.logDebug("[incident data] GO UPDATE")
                    return
                }
                UiHelper.logDebug("[incident data] NO UPDATE")
            }
            1 -> {
                if (result as Boolean) {
                    b.reloadList()
                    UiHelper.logDebug("[notice data] GO UPDATE")
                    return
                }
                UiHelper.logDebug("[notice data] NO UPDATE")
            }
            2 -> {
                if (result as Boolean) {
                    b.reloadList()
                    UiHelper.logDebug("ROADWORK DATA GO UPDATE")
                    return
                }
                UiHelper.logDebug("ROADWORK DATA NO UPDATE")
            }
            // Kinds 3 to 5 mirror kinds 0 to 2 with the same log text, but kind 3 has no
            // empty-list check.
            3 -> {
                if (result as Boolean) {
                    b.reloadList()
                    UiHelper.logDebug("[incident data] GO UPDATE")
                    return
                }
                UiHelper.logDebug("[incident data] NO UPDATE")
            }
            4 -> {
                if (result as Boolean) {
                    b.reloadList()
                    UiHelper.logDebug("[notice data] GO UPDATE")
                    return
                }
                UiHelper.logDebug("[notice data] NO UPDATE")
            }
            5 -> {
                if (result as Boolean) {
                    b.reloadList()
                    UiHelper.logDebug("ROADWORK DATA GO UPDATE")
                    return
                }
                UiHelper.logDebug("ROADWORK DATA NO UPDATE")
            }
            6 -> OblaLioPage.onNewsItemSelected(b, result as AlertInfo)
            7 -> OblaLioPage.onNewsItemSelected(b, result as AlertInfo)
            else -> OblaLioPage.onNewsItemSelected(b, result as AlertInfo)
        }
    }
}
