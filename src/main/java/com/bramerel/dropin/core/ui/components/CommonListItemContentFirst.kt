/*
 * Adapts a content function that takes a composer and a flag into the three-argument lazy item
 * content form.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import kotlin.jvm.internal.Lambda

internal class CommonListItemContentFirst(
    private val content: (androidx.compose.runtime.Composer, Int) -> Unit,
) : Lambda<Unit>(3),
    Function3<LazyItemScope, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // The scope is dropped, and content gets the composer with 0 as its flag argument whatever
        // changed holds.
        content(composer, 0)
    }
}
