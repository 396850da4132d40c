package app.ui4

import android.text.Editable
import android.text.TextWatcher

/**
 * Watches a search field: for a KeywordSearchPanel the results follow the typed keyword 300 ms
 * after the last edit (history while empty; car parks in mode 0, keyword search in mode 1); for a
 * SearchFieldView the route list is reloaded for the typed text at once.
 */
class SearchTextWatcher private constructor(private val target: Any, private val mode: Int) : TextWatcher {

    constructor(panel: KeywordSearchPanel, mode: Int) : this(panel as Any, mode)

    constructor(field: SearchFieldView, isLatestRelease: Boolean) : this(field as Any, if (isLatestRelease) 3 else 2)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        when (target) {
            is KeywordSearchPanel -> {
                target.timestamp = System.currentTimeMillis()
                target.currentKeyword = text.trim()
                target.searchType = if (target.currentKeyword.isEmpty()) 'H' else if (mode == 0) 'C' else 'A'
                target.pendingTask?.let { target.mainHandler.removeCallbacks(it) }
                val task = Runnable { target.refreshResults() }
                target.pendingTask = task
                target.mainHandler.postDelayed(task, 300L)
            }
            is SearchFieldView -> target.updateRouteList(text.trim(), "N", "N")
        }
    }
}
