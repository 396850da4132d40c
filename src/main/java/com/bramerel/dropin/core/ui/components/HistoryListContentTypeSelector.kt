/*
 * Resolves a list index to a content type by applying contentType to the item at that index.
 */
package com.bramerel.dropin.core.ui.components

import kotlin.jvm.internal.Lambda

class HistoryListContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
