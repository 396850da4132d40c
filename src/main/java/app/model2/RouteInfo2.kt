/*
 * Holds one route direction's identifiers and display text; company is accepted by the constructor
 * but not stored.
 */
package app.model2

class RouteInfo2(
    val routeIdx: Int,
    val companyCode: String,
    company: String,
    val routeType: String,
    val directionNo: Int,
    val specialType: String,
    val routeNo: String,
    val dest: String,
    val remark: String
)
