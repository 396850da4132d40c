package app.transport

import android.widget.EditText
import androidx.window.layout.CallbackTask
import app.ui4.HorizontalTabBar
import app.ui4.SearchFieldView

/**
 * Selects a route company or region, or starts a search in a [SearchFieldView].
 *
 * kind 0 = bus company selection,
 * kind 1 = GMB region selection,
 * kind 2 = search field query.
 *
 * [code] Company or region code (kind 0, 1), exact query (kind 2)
 * [query] Route argument for the delayed search (kind 0, 1), numeric query (kind 2)
 * [text] Passed on to the delayed search (kind 0, 1), search text (kind 2)
 * [payload] Passed on to the delayed search (kind 0, 1), the SearchFieldView (kind 2)
 * [owner] Owner TransportInfoView
 */
class CompanySelectLambda : Function0<Unit> {
    val kind: Int
    val owner: TransportInfoView
    val code: String
    val query: String
    val text: String
    val payload: Any

    /**
     * kind should be 0 or 1 here. With kind 2 the String payload would fail the SearchFieldView
     * cast.
     */
    constructor(owner: TransportInfoView, code: String, query: String, text: String, payload: String, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.code = code
        this.query = query
        this.text = text
        this.payload = payload
    }

    constructor(searchField: SearchFieldView, code: String, query: String, text: String, owner: TransportInfoView) {
        kind = 2
        payload = searchField
        this.code = code
        this.query = query
        this.text = text
        this.owner = owner
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                // Matching ignores case; "db" and "pi" share menu 5, and unknown codes fall back
                // to 0.
                val index = when (code.lowercase()) {
                    "ctb" -> 1
                    "kmb" -> 2
                    "lwb" -> 3
                    "nlb" -> 4
                    "db", "pi" -> 5
                    "xb" -> 6
                    "lrtfeeder" -> 7
                    "specail" -> 8
                    else -> 0
                }
                // Assigned first because the tab bar selection below reads it.
                owner.currentChildMenu = index
                owner.selectBusMenu(index)

                owner.busMenuScroll.selectedIndex = owner.currentChildMenu
                HorizontalTabBar.refreshTabs(owner.busMenuScroll)

                // An empty query only switches the menu and starts no search.
                if (query != "") {
                    val queryData = payload as String
                    owner.scheduleDelayedSearch(owner.busSearchPanel, query, text, queryData)
                }
            }
            1 -> {
                // Unknown region codes fall back to menu 0.
                val index = when (code.lowercase()) {
                    "hki" -> 1
                    "kln" -> 2
                    "nt" -> 3
                    else -> 0
                }
                owner.currentChildMenu = index
                owner.selectGmbMenu(index)

                if (query != "") {
                    val queryData = payload as String
                    owner.scheduleDelayedSearch(owner.gmbSearchPanel, query, text, queryData)
                }
            }
            else -> {
                val searchOverlay = payload as SearchFieldView
                searchOverlay.setSearchMode('D', false)
                val editText = searchOverlay.searchFieldViewBinding.searchFieldValue as EditText
                editText.performClick()
                // Both texts are set before startSearch so the search sees them.
                searchOverlay.exactFlag = code
                searchOverlay.numericFlag = query
                val task = CallbackTask(2, searchOverlay, owner)
                searchOverlay.setQuery(text, action = { task() })
            }
        }
    }
}
