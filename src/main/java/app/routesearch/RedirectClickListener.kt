/*
 * Applies the redirect location from a JSON response as the route start (mode 0) or end (any other
 * mode). It then sets and selects the response's district, refreshes the search state and shows
 * that state's current page. The dialog is dismissed last.
 */
package app.routesearch

import android.view.View
import app.binding.GeneralDialog
import com.galbefen.MainActivity
import org.json.JSONObject

class RedirectClickListener(
    private val response: JSONObject,
    private val owner: RouteSearchPanel,
    private val dialog: GeneralDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // REDIRECT holds longitude at index 0 and latitude at index 1. The org.json
                // getters throw JSONException when a key is missing, and then the dialog stays
                // open.
                val arr = response.getJSONArray("REDIRECT")
                owner.activity.startLongitude = arr.getDouble(0)
                owner.activity.startLatitude = arr.getDouble(1)
                owner.activity.updateStartName(response.getString("REDIRECT_NAME"))
                val districtId = response.getInt("DISTRICT_ID")
                // The district is set and selected before the refresh, so the page passed to
                // showView comes from the updated state.
                owner.activity.searchState().setDistrictId(districtId)
                owner.activity.searchState().selectDistrict(districtId)
                owner.activity.searchState().refresh()
                MainActivity.showView(owner.activity, owner.activity.searchState().currentPage())
                dialog.dismiss()
            }
            else -> {
                val arr = response.getJSONArray("REDIRECT")
                owner.activity.endLongitude = arr.getDouble(0)
                owner.activity.endLatitude = arr.getDouble(1)
                owner.activity.updateEndName(response.getString("REDIRECT_NAME"))
                val districtId = response.getInt("DISTRICT_ID")
                owner.activity.searchState().setDistrictId(districtId)
                owner.activity.searchState().selectDistrict(districtId)
                owner.activity.searchState().refresh()
                MainActivity.showView(owner.activity, owner.activity.searchState().currentPage())
                dialog.dismiss()
            }
        }
    }
}
