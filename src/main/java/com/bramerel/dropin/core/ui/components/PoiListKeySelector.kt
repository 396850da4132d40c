/*
 * Maps a list index to a key by passing the item at that index to key.
 */
package com.bramerel.dropin.core.ui.components

import kotlin.jvm.internal.Lambda

class PoiListKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1),
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
