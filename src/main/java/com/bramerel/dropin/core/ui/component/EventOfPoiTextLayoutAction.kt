/*
 * Text layout callback that turns the show-more flag on only when the laid-out text overflows its
 * bounds or line limit, and off otherwise.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class EventOfPoiTextLayoutAction(
    private val isShowMoreButton: MutableState<Boolean>
) : (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        isShowMoreButton.value = result.hasVisualOverflow
    }

}
