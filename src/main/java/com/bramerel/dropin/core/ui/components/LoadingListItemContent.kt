/*
 * Item content for a lazy list that draws one LoadingItem with the colours captured at
 * construction. It uses the same 800 px gradient end as LoadingList and ignores the index it
 * receives. The body is skipped when the change bits and the composer allow it, and trace events
 * bracket the drawing only while tracing is active.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class LoadingListItemContent(
    private val colors: List<Color>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        @Suppress("UNUSED_PARAMETER") it: Int,
        composer: Composer,
        changed: Int,
    ) {
        // When changed masked with 641 equals exactly 128 and the composer is skipping, the
        // earlier output of this group is kept.
        if (changed and 641 == 128 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2089838023,
                    changed,
                    -1,
                    "com.bramerel.dropin.core.ui.components.LoadingList.<anonymous>.<anonymous> (Loading.kt:36)",
                )
            }
            LoadingItem(colors, 800.dp.value)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
