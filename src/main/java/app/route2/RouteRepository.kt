/*
 * Forwards a route path and optional page parameters to the shared ConfigValue instance and
 * returns its HttpRequestInfo.
 */
package app.route2

import http.ConfigValue
import http.HttpRequestInfo

object RouteRepository {
    private val routeStore = ConfigValue.instance

    fun loadRoute(
        path: String,
        pageParams: List<String>?
    ): HttpRequestInfo = routeStore.request(path, pageParams)
}
