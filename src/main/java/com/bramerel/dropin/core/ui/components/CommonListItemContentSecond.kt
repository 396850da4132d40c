/*
 * Wraps a composer-and-flag content function so it can be used where lazy list item content taking
 * a scope is expected.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import kotlin.jvm.internal.Lambda

internal class CommonListItemContentSecond(
    private val content: (androidx.compose.runtime.Composer, Int) -> Unit,
) : Lambda<Unit>(3),
    Function3<LazyItemScope, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // The item scope is ignored, and content receives 0 as its flag regardless of changed.
        content(composer, 0)
    }
}
