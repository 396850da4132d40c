package app.bottommenu

import app.cycling.CyclingView

/**
 * A page's handler of the location fixes its map receives (the map's locationSource), given the
 * fix's latitude and longitude like the other location sources (MapEventLambda 1). No class of
 * the tree has this name; inferred from its one caller, the cycling page (kind 19): a new fix
 * refreshes the places its search card shows (refreshLocations), as the current location may be
 * one of them.
 */
class LocationSourceDispatcher(val kind: Int, val owner: Any) : (Any, Any) -> Unit {
    override fun invoke(lat: Any, lon: Any) {
        when (kind) {
            19 -> (owner as CyclingView).refreshLocations()
        }
    }
}
