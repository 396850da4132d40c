/*
 * Holds one sequenced stop entry. Omitted minutes default to 0, marker to 'H', and fareText and
 * stopId to empty.
 */
package app.model2

class StopEta(
    val seq: Int,
    val isActive: Boolean,
    val label: String,
    val remark: String,
    val lat: Double,
    val lng: Double,
    val minutes: Int = 0,
    val marker: Char = 'H',
    val fareText: String = "",
    val stopId: String = ""
)
