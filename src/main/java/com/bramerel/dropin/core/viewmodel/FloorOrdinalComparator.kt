/*
 * Orders floors by ascending ordinal through compareValues, so a sort lists floors in ordinal
 * order.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Floor

internal class FloorOrdinalComparator : Comparator<Floor> {
    override fun compare(first: Floor, second: Floor): Int {
        return compareValues(first.ordinal, second.ordinal)
    }
}
