/*
 * Handles the search field's keyboard action by hiding the soft keyboard and then running onSearch
 * with the current query text.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

import androidx.compose.foundation.text.KeyboardActionScope

class SearchBarSubmitHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val onSearch: (String) -> Unit,
    private val searchQuery: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(searchBar: KeyboardActionScope) {
        // A null keyboardController only skips hiding; the search on the next line still runs.
        keyboardController?.hide()
        onSearch.invoke(searchQuery.value)
    }
}
