package com.bramerel.dropin.core.ui.components

import com.bramerel.dropin.api.constant.IconUrls

/**
 * Click handler of a category button; passes the category's label pair to the callback.
 */
internal class CategoryButtonClick(
        private val onCategoryButtonClick: ((Pair<String, String>) -> Unit),
        private val res: Pair<IconUrls, Pair<String, String>>
) : (() -> Unit) {
    /**
     * Only the label pair reaches the callback; the icon URLs in res.first are never passed on.
     */
    override fun invoke() = onCategoryButtonClick.invoke(res.second)
}
