/*
 * Mode 0 takes [begin, end] and returns the items strictly between them, e.g. [2, 6] gives indices
 * 3 to 5. Other modes report whether items contains the marker's id.
 */
package n4

import kotlin.jvm.internal.Lambda
import app.map.marker.Marker

class RangeOrContainsFilter(val mode: Int, val items: ArrayList<Any?>) : Lambda<Any?>(1), (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val beginAndEnd = value as List<*>
                val begin = (beginAndEnd[0] as Number).toInt() + 1
                val end = (beginAndEnd[1] as Number).toInt()
                return items.slice(IntRange(begin, end - 1))
            }
            else -> {
                val marker = value as Marker
                return items.contains(marker.id)
            }
        }

    }

}
