/*
 * Returns null as the key for any item passed in.
 */
package com.bramerel.dropin.core.ui.components

object PoiListNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
