/*
 * Plain data for one map marker: its place, list index, date range and colour text.
 */
package app.model

class MarkerItem(
    val id: String, val title: String, val index: Int, val dateRange: String,
    val lat: Double, val lng: Double, val markerColor: String
)
