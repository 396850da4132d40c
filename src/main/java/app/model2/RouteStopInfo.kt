package app.model2

/** Where a stop sits on a route in the offline database: the route sequence and stop sequence. */
class RouteStopInfo {
    var routeSeq: Int = 0
    var stopSeq: Int = 0
}
