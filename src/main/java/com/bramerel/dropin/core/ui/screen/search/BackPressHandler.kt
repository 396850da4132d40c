/*
 * Adapts a no-argument back callback into onBackPress, passing the searchQuery text as it stands
 * when invoked.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.runtime.MutableState

class BackPressHandler( private val onBackPress: (String) -> Unit,
                        private val searchQuery: MutableState<String>,) : () -> Unit {
    override fun invoke() {
        onBackPress.invoke(searchQuery.value)
    }
}
