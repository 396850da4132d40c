/*
 * Click callback for event text that clears the shared flag, which removes the show-more button.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.MutableState

internal class EventOfPoiHideMoreAction(
    private val isShowMoreButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowMoreButton.value = false
    }

}
