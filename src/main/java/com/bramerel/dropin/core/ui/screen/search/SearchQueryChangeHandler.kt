/*
 * Handles each text edit by storing it in searchQuery first, then sending the same new text to
 * onSearch.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState

class SearchQueryChangeHandler( private val onSearch: (String) -> Unit,
                                private val searchQuery: MutableState<String>,) : (String) -> Unit {
    override fun invoke(it: String) {
        searchQuery.value = it
        onSearch.invoke(it)
    }
}
