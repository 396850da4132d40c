/*
 * Predicate matching line layers whose name is exactly "Stopping Restrictions", compared
 * case-sensitively.
 */
package app.map2

import app.map.marker.LineLayer

class StoppingRestrictionFilter : Function1<LineLayer, Boolean> {
    override fun invoke(line: LineLayer): Boolean {
        return line.name == "Stopping Restrictions"
    }
}
