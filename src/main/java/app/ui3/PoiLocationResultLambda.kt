package app.ui3

import android.view.View
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class PoiLocationResultLambda(
    private val owner: QuickSearchDialog
) : (String) -> Unit {

    /**
     * Handles a POI-by-location reply. The unknown-location text stays when the string is empty or
     * has neither "error" nor "results".
     */
    override fun invoke(s: String) {
        UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>$s")

        // A shared holder, so the QuickSearchClickListener created below sees this value.
        var currentAddress = Ref.ObjectRef<String>()
        val a = owner.activity
        currentAddress.element = a.getString(R.string.route_search_unknown_location)

        try {
            // Cleared first so an error or empty reply leaves no stale name.
            owner.currentLocationName = ""

            if (s.isNotEmpty()) {
                val jo = JSONObject(s)
                if (jo.has("error")) {
                    val errorText = jo.getString("error")
                    currentAddress.element = errorText
                    owner.myLocTv.text = currentAddress.element
                } else if (jo.has("results")) {
                    val vs = jo.getJSONArray("results")
                    // Only the first result is used. An empty array throws, which skips the text
                    // updates below.
                    val j = vs.getJSONObject(0)
                    val vString = j.getString("v")
                    currentAddress.element = vString
                    owner.currentLocationName = vString
                    owner.myLocImgView.visibility = View.GONE
                    owner.myLocImgView.setOnClickListener(
                        QuickSearchClickListener(currentAddress, owner, 1)
                    )
                }
            }

            // This also rewrites the error text set above with the same value.
            owner.myLocTv.text = currentAddress.element
            a.setCurrentAddress(currentAddress.element)

            owner.updateTexts()
        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
