package app.ui3

import android.view.View
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the "POI by location" response for a [QuickSearchDialog]:
 * shows the error text or the first result's name (falling back to
 * `R.string.route_search_unknown_location`), stores it on the dialog and
 * the activity, and refreshes the dialog.
 */
class PoiSearchResultHandler(
    private val owner: QuickSearchDialog
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val result = p1 as String
        UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>$result")
        val name = Ref.ObjectRef<String>()
        // This fallback name is kept when the result is empty or has neither "error" nor
        // "results".
        name.element = owner.activity.getString(R.string.route_search_unknown_location)
        try {
            // Cleared first, so an error or an empty result leaves it empty.
            owner.currentLocationName = ""
            if (result.length > 0) {
                val data = JSONObject(result) // convert String to JSON Obj
                if (data.has("error")) {
                    name.element = data.getString("error")
                    owner.myLocTv.setText(name.element)
                } else if (data.has("results") && data.getJSONArray("results").length() > 0) {
                    // An empty "results" array keeps the fallback name, and the name stays cleared.
                    name.element =
                        data.getJSONArray("results")
                            .getJSONObject(0)
                            .getString("v")
                    owner.currentLocationName = name.element
                    owner.myLocImgView.setVisibility(View.GONE)
                    // The listener shares the name ref, so it sends the name held at click time.
                    owner.myLocImgView.setOnClickListener(QuickSearchClickListener(name, owner, 0))
                }
            }
            owner.myLocTv.setText(name.element)
            owner.activity.nearbyOnStreetBusEnable = name.element
            owner.updateTexts()
        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
        return Unit
    }
}
