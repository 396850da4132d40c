package app.wayfinder

/**
 * One point of interest of a wayfinder category, with its walk to it. selected marks the row of
 * the POI last picked on the map; withMarker tells whether the POI has a marker there.
 */
class ItemData(
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val poiType: String,
    val png: String,
    val svg: String,
    val walkDist: String,
    val walkTime: String,
    val withMarker: Boolean
) {
    var selected = false

    /** The walking badge shows only for POIs with a walking distance. */
    val hasWalk: Boolean
        get() = walkDist.isNotEmpty()
}
