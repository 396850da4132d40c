/*
 * Holds a station stop's coordinates, ids and line code as read-only values.
 */
package app.model2

class StationStop(
    val latitude : Double,
    val longitude : Double,
    val stopId : String,
    val stopCode : String,
    val station : String,
    lineID : String,
    val lineCode : String
)
