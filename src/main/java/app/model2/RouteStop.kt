/*
 * Holds one stop's id, name, coordinates, route type and stop list string as read-only values.
 */
package app.model2

class RouteStop(
    routeID : String,
    routeSeq : String,
    stopSet : String,
    val stopId : String,
    val name : String,
    val latitude : Double,
    val longitude : Double,
    val routeType : String,
    val stopList : String
)
