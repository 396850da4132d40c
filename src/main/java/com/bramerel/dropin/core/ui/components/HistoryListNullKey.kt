/*
 * A key function that ignores its argument and returns null for every item.
 */
package com.bramerel.dropin.core.ui.components

object HistoryListNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
