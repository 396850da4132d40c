package app.routesearch

import android.view.View

/**
 * The menu button of a leg on the point-to-point detail: kind 2, 3 and 4 are legs 1 to 3. It opens
 * the operator's page of that leg.
 */
class LegMenuClickListener(private val presenter: RouteSearchP2PDetailPresenter, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val index = kind - 2
        @Suppress("UNCHECKED_CAST")
        val legs = presenter.legInfoList as ArrayList<HashMap<String, Any>>
        presenter.routeSearchP2PContentView.openLegLink(index, legs[index]["CompanyCode"] as String, legs)
    }
}
