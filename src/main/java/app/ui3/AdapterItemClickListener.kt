package app.ui3

import app.util2.UiHelper

/**
 * Told of a tap on a row of the recycler dialog's toll lists, by kind: 0 the road toll list, 1 the
 * tunnel toll list. The rows are read-only, so the tap is only logged.
 */
class AdapterItemClickListener(private val owner: GeneralRecyclerDialog, private val kind: Int) : (Any) -> Unit {
    override fun invoke(item: Any) {
        UiHelper.logDebug("toll list $kind row tapped: $item (${owner.tunnelId})")
    }
}
