/*
 * TextWatcher that records each edit on the owning dialog and then restarts its lookup task.
 * onTextChanged runs before afterTextChanged, so lastRouteType already holds the trimmed text by
 * the time the new TaskRunnable runs.
 */
package app.ui3

import android.text.Editable
import android.text.TextWatcher
import app.tasks.TaskRunnable

/**
 * Watches the search field, records the typed text and reruns the lookup task on each change.
 */
class SearchTextWatcher2(
    private val owner: NewQuickSearchDialog,
    private val label: String,
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // Removes any copy of the previous runnable still queued on mainHandler before that
        // reference is replaced.
        if (owner.siteRefreshListener != null) {
            owner.mainHandler.removeCallbacks(owner.siteRefreshListener!!)
        }
        owner.siteRefreshListener = TaskRunnable(owner, label, 19, false)
        // The task runs at once on the calling thread; it is not posted to the handler.
        owner.siteRefreshListener!!.run()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        owner.lastUpdateTime = System.currentTimeMillis()
        owner.lastRouteType = s.toString().trim()
    }
}
