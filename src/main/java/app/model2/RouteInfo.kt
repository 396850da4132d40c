/*
 * Read-only route summary: company, district, integer fare and frequency, and coordinates. It also
 * holds start and end names, a link, the seqStart to seqEnd range and a fare remark.
 */
package app.model2

class RouteInfo(
    val routeId : String,
    val companyCode : String,
    val district : String,
    val name : String,
    val routeType : String,
    val fare : Int,
    val serviceMode : String,
    val frequency : Int,
    val latitude : Double ,
    val longitude : Double ,
    val startName : String,
    val endName : String,
    val hyperLink : String,
    val seqStart : Int,
    val seqEnd : Int,
    val fareRemark : String
)
