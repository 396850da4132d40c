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
    val eta: String = "", val mysort: String = "0"
) : RouteData {
    /**
     * Always -1: a val with no constructor parameter.
     */
    val queueIndex: Int = -1
    var selected: Boolean = false

    /**
     * Each RouteData getter returns its JvmField unchanged.
     */
    override fun getMinutesA(): Int = minutesA
    override fun getCompanyCode(): String = companyCode
    override fun getMinutesC(): Int = minutesC
    override fun getMinutesD(): Int = minutesD
    override fun getMinutesB(): Int = minutesB
}
