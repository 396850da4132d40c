package app.poidata

/** A cycling point of interest at a position. */
data class CyclePoi(val name: String, val latitude: Double, val longitude: Double)
