package app.route

/**
 * One MTR line (or "ALL" lines) in the route lists, with an optional stop to open on. routeId is
 * the line code the ETA view is set up with.
 */
class MtrRoute(
    val routeId: String,
    val direction: String,
    val lineColor: String,
    val name: String,
    val stop: String
) {
    val lineCode: String
        get() = routeId
}
