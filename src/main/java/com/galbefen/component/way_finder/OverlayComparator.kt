/*
 * Orders pairs whose second element is a MapMarker by that marker's x, largest first; any other
 * argument fails the cast and throws.
 */
package com.galbefen.component.way_finder

import app.core.map.model.MapMarker

class OverlayComparator<T> : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        val l = ((left as Pair<*, *>).second as MapMarker).x
        val r = ((right as Pair<*, *>).second as MapMarker).x
        // descending order
        return compareValues(r, l)
    }
}
