package com.bramerel.dropin.core.ui.components

import com.bramerel.dropin.api.constant.IconUrls

/**
 * Resolves the lazy list key of the item at an index through the given key function.
 */
internal class CategoryItemKey(
        private val key: ((index: Int, item:Any?) -> Any),
        private val items: List<Pair<IconUrls, Pair<String, String>>>
) {
    /**
     * An index outside items throws; the key function must give each item a distinct key.
     */
    operator fun invoke(index: Int): Any = key.invoke(index, items[index])
}
