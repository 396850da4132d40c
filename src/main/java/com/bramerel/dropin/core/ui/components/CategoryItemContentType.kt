package com.bramerel.dropin.core.ui.components

import com.bramerel.dropin.api.constant.IconUrls

internal class CategoryItemContentType(
        private val items: List<Pair<IconUrls, Pair<String, String>>>
) {
    // Items carry no content type; the item is only looked up.
    operator fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, before null is returned.
        items[index]
        return null
    }
}
