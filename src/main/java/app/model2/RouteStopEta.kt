/*
 * Holds one stop of a route list and exposes it through RouteData. The getMinutes accessors return
 * sortKey, stopSeq, routeSeq and direction unchanged.
 */
package app.model2

import app.quicksearch.RouteData

/**
 * 路線站點列表資料
 */
class RouteStopEta(
    val seq : Int,
    val stopName : String,
    val latitude: Double,
    val longitude : Double,
    val isStart : Boolean,
    val isEnd : Boolean,
    val routeName : String,
    ori : String,
    dest : String,
    val specialType : String,
    val routeType : String,
    @JvmField val companyCode : String,
    val sortKey : Int,
    val stopSeq : Int,
    val routeSeq : Int,
    val direction : Int
) : RouteData {

    /** Sort key */
    override fun getMinutesA(): Int {
        return sortKey
    }

    /**  Company code */
    override fun getCompanyCode(): String {
        // companyCode is a @JvmField, so no getter is generated that would clash with this
        // override's JVM signature.
        return companyCode
    }

    /** Route seq */
    override fun getMinutesC(): Int {
        return routeSeq
    }

    /** Direction */
    override fun getMinutesD(): Int {
        return direction
    }

    /** Stop seq */
    override fun getMinutesB(): Int {
        return stopSeq
    }

    /**
     * Unlike the constructor values, these three can change; they start false, false and empty.
     */
    var selected = false
    var checked = false
    var remark = ""
}
