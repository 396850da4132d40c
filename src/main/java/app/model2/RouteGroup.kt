/*
 * Groups routes and their sequence arrays under a company code, name and district.
 */
package app.model2

import org.json.JSONArray

class RouteGroup (val companyCode: String, val name : String, val district : String, val routes : JSONArray, val routeSeqs : JSONArray)
