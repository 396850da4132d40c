package app.cyclepoi

/**
 * One row of cycle_poi_bookmark: a bookmarked cycling point (type "hub", "scene", "toilet" or
 * "park") with its position, district and the time it was last edited.
 */
data class BookmarkItem(
    val id: String,
    val type: String,
    val name: String,
    val remarks: String,
    val latitude: Double,
    val longitude: Double,
    val district: String,
    val lastUpdate: String,
)
