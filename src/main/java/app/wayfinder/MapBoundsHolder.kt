package app.wayfinder

/**
 * Bounds of the way-finder map last opened, as {"max": {"lat", "lng"}, "min": {"lat", "lng"}}.
 */
object MapBoundsHolder {
    var bounds: Map<String, Map<String, Double>> = emptyMap()
}
