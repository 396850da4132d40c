/*
 * A content type function that returns null for every item.
 */
package com.bramerel.dropin.core.ui.components

object PoiListNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
