package app.sort

import app.map.marker.Marker
import app.map.marker.Overlay

/**
 * Orders on-screen markers (marker list, marker) by a text of theirs with the given string
 * comparator: kind 3 by the marker list's type, so each type's markers are drawn together;
 * any other kind by the marker's id.
 */
class ComparatorWrapper(
    private val kind: Int,
    private val comparator: Comparator<in String>
) : Comparator<Pair<Overlay, Marker>> {
    override fun compare(a: Pair<Overlay, Marker>, b: Pair<Overlay, Marker>): Int =
        if (kind == 3) comparator.compare(a.first.type, b.first.type)
        else comparator.compare(a.second.markerId, b.second.markerId)
}
