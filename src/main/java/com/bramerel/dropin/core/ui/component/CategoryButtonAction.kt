/*
 * Wraps a category click as a no-argument callback that forwards res's string pair and ignores its
 * IconUrls.
 */
package com.bramerel.dropin.core.ui.component

import com.bramerel.dropin.api.constant.IconUrls

internal class CategoryButtonAction(
    private val onCategoryButtonClick: (Pair<String, String>) -> Unit,
    private val res: Pair<IconUrls, Pair<String, String>>,
): () -> Unit {
    override fun invoke() {
        onCategoryButtonClick(res.second)
    }
}
