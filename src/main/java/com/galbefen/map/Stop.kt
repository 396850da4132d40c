package com.galbefen.map

/**
 * A stop on a route drawn by the map views: its name, the operator, the route type (or "0"/"1"
 * for the boarding/alighting end of a leg), the position, the leg index, the stop sequence and the
 * stop id. Rail stops also carry their line details (name, colour, ... per line).
 */
class Stop(
    val name: String,
    val companyName: String,
    val companyCode: String,
    val ptType: String,
    val lat: Double,
    val lon: Double,
    val legIndex: Int,
    val stopSeq: Int,
    val stopId: String,
) {
    var lineDetails: Array<Array<String>>? = null
}
