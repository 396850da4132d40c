package com.galbefen.component.way_finder

import app.common.map.model.MapMarker
import app.common.map.model.MarkerLayer

/**
 * Matches marker collections for removal by layer name.
 */
class MarkerNameMatcher(
    private val name: String
) : (Pair<out MarkerLayer, out MapMarker>) -> Boolean {
    /**
     * True only when the layer name equals name exactly. Used to drop that layer's markers.
     */
    override fun invoke(entry: Pair<out MarkerLayer, out MapMarker>): Boolean {
        return entry.first.name() == name
    }
}
