package app.transport.model

import app.quicksearch.RouteData

/**
 * Because defaults sit before companyCode, positional calls must also give fareRemark; otherwise
 * use named arguments.
 */
class TaxiStop(
    val seq: Int, val id: Int, val stopName: String, val lat: Double, val lng: Double,
    val routeName: String, val ori: String, val dest: String, val distance: String,
    val routeId: Int, val fareRemark: String = "",
    // Plain fields, so that the RouteData getters below do not clash with property getters
    @JvmField val companyCode: String,
    @JvmField val minutesA: Int, @JvmField val minutesB: Int, @JvmField val minutesC: Int, @JvmField val minutesD: Int,
    val eta: String = ""
) : RouteData {
    // Not a constructor parameter, so that the primary constructor and the list-row constructor
    // below differ on the JVM (they had the same parameter types).
    val mysort: String = "0"
    /**
     * Always -1: a val with no constructor parameter.
     */
    val queueIndex: Int = -1
    var selected: Boolean = false

    /**
     * The form the nearby and bookmark lists build a row in: the row's image, its kind, the stop
     * and route, both ends, the stop's distance (an MTR row's station code), the service type, the
     * fare remark, the operator, the route id and direction and the stop id and place on the route.
     */
    constructor(
        img: Int, type: Int, stopName: String, lat: Double, lng: Double, routeName: String,
        origin: String, destination: String, distance: String, specialType: Int, fareRemark: String?,
        companyCode: String, routeId: Int, routeSeq: Int, stopId: Int, stopSeq: Int,
        routePrefix: String?, routeSuffix: String?
    ) : this(
        img, type, stopName, lat, lng, routeName, origin, destination, distance, routeId,
        fareRemark = fareRemark ?: "", companyCode = companyCode,
        minutesA = routeId, minutesB = routeSeq, minutesC = stopId, minutesD = stopSeq
    ) {
        this.specialType = specialType
        this.routePrefix = routePrefix
        this.routeSuffix = routeSuffix
    }

    var specialType = 0
    var routePrefix: String? = null
    var routeSuffix: String? = null
    val origin: String get() = ori
    val destination: String get() = dest
    val routeSeq: Int get() = minutesB
    /** The stop's distance text, which for a station row is its station code. */
    val stopSec: String get() = distance

    /**
     * Each RouteData getter returns its JvmField unchanged.
     */
    override fun getMinutesA(): Int = minutesA
    override fun getCompanyCode(): String = companyCode
    override fun getMinutesC(): Int = minutesC
    override fun getMinutesD(): Int = minutesD
    override fun getMinutesB(): Int = minutesB
}
