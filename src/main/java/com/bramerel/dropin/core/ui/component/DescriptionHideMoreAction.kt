/*
 * Click handler that hides the show-more button by setting the shared flag to false.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.MutableState

internal class DescriptionHideMoreAction(
    private val isShowMoreButton: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isShowMoreButton.value = false
    }

}
