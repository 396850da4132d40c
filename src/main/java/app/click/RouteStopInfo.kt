/*
 * Plain value for one stop on a route; type is not stored.
 */
package app.click

class RouteStopInfo(val routeId: String, val companyCode: String, val name: String, type: String, val stopId: String)
