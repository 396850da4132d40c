/*
 * Resolves a list index to a key by applying key to the item at that index.
 */
package com.bramerel.dropin.core.ui.components

import kotlin.jvm.internal.Lambda

class HistoryListKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
