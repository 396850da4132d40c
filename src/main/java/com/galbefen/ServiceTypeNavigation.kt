/*
 * Opens a service by type. "taxi" in any case sets up the home fragment and selects a service by
 * district. Any other type creates the route and stop fragments if missing and loads the route and
 * stop.
 */
package com.galbefen

import home.HomeFragment
import java.util.Locale
import kotlin.jvm.internal.Ref
import route.RouteFragment
import route.StopFragment

class ServiceTypeNavigation(
  private val serviceType: String?,
  private val district: String?,
  private val activity: MainActivity,
  private val routeRef: Ref.ObjectRef<String>,
  private val routeId: String?,
  private val stopRef: Ref.ObjectRef<String>,
  private val stopId: String?
) : () -> Unit {

  fun navigateByServiceType() {
    if (serviceType!!.lowercase(Locale.ROOT) == "taxi") {
      // The district matches in any case, so "KLN" gives 2, and an unknown district gives 0.
      val districtIndex = when (district!!.lowercase(Locale.ROOT)) {
        "hki" -> 1
        "kln" -> 2
        "nt" -> 3
        "szb" -> 4
        else -> 0
      }
      if (!activity.hasHomeFragment()) {
        activity.addHomeFragment(HomeFragment(activity))
      }
      activity.homeController.showView("homeView")
      activity.homeController.reset()
      activity.homeController.clear()
      activity.homeController.setServiceType(districtIndex)
      activity.showService(activity.homeController.selectedService)
      // The home controller is reset once more after 500 ms.
      activity.postDelayed(500, HomeViewRefresher(activity))
    } else {
      if (!activity.hasRouteFragment()) {
        activity.addRouteFragment(RouteFragment(activity))
      }
      if (!activity.hasStopFragment()) {
        activity.addStopFragment(StopFragment(activity))
      }
      // Every argument is forced non-null, so a null district, route, stop or id throws here.
      activity.routeController.loadRoute(
        serviceType,
        district!!,
        routeRef.element!!,
        routeId!!,
        stopRef.element!!,
        stopId!!
      )
    }
  }

  override fun invoke() {
    navigateByServiceType()
  }
}
