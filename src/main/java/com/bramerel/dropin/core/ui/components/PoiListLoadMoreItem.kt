/*
 * Shows a load-more row at the end of a lazy list. On entering composition it asks for the next
 * page, then animates its indicator out after three seconds.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Lambda

internal class PoiListLoadMoreItem(
    private val onNeedLoadMore: () -> Unit,
    private val showLoadMore: Boolean,
) : Lambda<Unit>(3),
    Function3<LazyItemScope, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // Remembered once, so later changes to showLoadMore do not reset this flag, and a false
        // value means nothing is ever shown.
        var showLoading by remember { mutableStateOf(showLoadMore) }

        // Request the next page, then hide the loading indicator after a pause.
        LaunchedEffect(Unit) {
            onNeedLoadMore()
            delay(3000)
            showLoading = false
        }

        AnimatedVisibility(
            visible = showLoading,
            content = ComposableSingletonsListsKt.lambda1,
        )
    }
}
