/*
 * Empties the shared searchQuery state, then reads it back so onSearch receives the empty string
 * and results reset together with the field.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState

class ClearSearchHandler( private val onSearch: (String) -> Unit,
                          private val searchQuery: MutableState<String>,) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
        onSearch.invoke(searchQuery.value)
    }
}
