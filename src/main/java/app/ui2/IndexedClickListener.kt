package app.ui2

import android.view.View
import app.mynews.SilentPeriodItem
import app.oblalio.OblaLioMyNewsView

/**
 * A click carrying an index. kind 21: the silent period row [owner] (a SilentPeriodItem) at
 * [index] is removed; kind 22: the my news settings [owner] goes to step page [index].
 */
class IndexedClickListener(private val owner: Any, private val index: Int, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            21 -> (owner as SilentPeriodItem).refContext.getOblaLioMyNewsView().updateSilentPeriod('R', index)
            22 -> (owner as OblaLioMyNewsView).showPage(index)
        }
    }
}
