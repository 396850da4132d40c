package railway

import app.route.MtrRoute

/** A view listing railway routes; selectRoute shows the one tapped. */
interface MtrRouteView {
    fun selectRoute(route: MtrRoute)
}
