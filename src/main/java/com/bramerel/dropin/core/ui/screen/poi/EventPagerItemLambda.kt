/*
 * Renders one pager page by picking the event at the given index and showing it as an event item,
 * narrowed by the horizontal padding on both sides.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.ui.mainHorizontalPadding

class EventPagerItemLambda(val events: List<Event>, val maxW: Dp, val onEventClick: (Event) -> Unit) {
    @Composable
    operator fun invoke(index: Int) {
        // index must lie within events, or the lookup throws.
        val event = events[index]
        EventItem(
            modifier = Modifier.width(maxW - mainHorizontalPadding * 2),
            event = event,
            onEventClick = onEventClick,
        )
    }
}
