/*
 * Click handler that forwards a tap to the host's openLegLink with the stored leg list and company
 * code. Its variant only chooses the first argument passed.
 */
package app.routesearch

import android.view.View
import org.json.JSONObject

/**
 * The leg list is held by reference, so changes made to it before the click are what openLegLink
 * receives.
 */
class LegClickListener(
    private val host: RouteSearchP2pDetailView,
    private val legInfoList: ArrayList<HashMap<String, Any>>,
    private val companyCode: String,
    private val variant: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Variant picks the first argument to openLegLink: 0 passes 2, 1, 2 and 4 pass 0,
        // and 3 and any unlisted variant pass 1.
        when (variant) {
            0 -> host.openLegLink(2, companyCode, legInfoList)
            1 -> host.openLegLink(0, companyCode, legInfoList)
            2 -> host.openLegLink(0, companyCode, legInfoList)
            3 -> host.openLegLink(1, companyCode, legInfoList)
            4 -> host.openLegLink(0, companyCode, legInfoList)
            else -> host.openLegLink(1, companyCode, legInfoList)
        }
    }
}
