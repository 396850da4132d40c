/*
 * Loads one category's details and its places, for use as a String callback. It reads the first
 * category of the first "data" entry, puts its name in the header and, when the category has a
 * "wayfinderInfo" object, builds a new LocationOverlay, stores its bounds in MapBoundsHolder and
 * installs the map's layout. It then asks the server for the category's places with "getPoiCat".
 * That reply feeds WayFinderController.loadPois, and either category buttons or the default
 * category are shown.
 */
package app.wayfinder

import android.view.View
import android.widget.LinearLayout
import app.bottommenu.DispatchHolder
import com.galbefen.Main
import app.net.ApiCaller
import org.json.JSONException
import org.json.JSONObject
import app.util2.Helpers

class CategoryLoadCallback(
    private val wayFinder: WayFinderController
) : Function1<String, Unit> {

    /**
     * Any JSONException from the parsing below, such as an empty "data" or "cat" array or a
     * missing "index" or "name", is logged and ends the call. In that case no request is sent.
     */
    override fun invoke(response: String) {
        try {
            val dataArray = JSONObject(response).getJSONArray("data")
            val catArray = dataArray.getJSONObject(0).getJSONArray("cat")
            // Only element 0 of "cat" is read; any later categories in the array are ignored.
            val index = catArray.getJSONObject(0).getString("index")
            val name = catArray.getJSONObject(0).getString("name")

            // A missing key or a JSON null
            // counts as no map.
            val hasInfo = catArray.getJSONObject(0).opt("wayfinderInfo") is JSONObject
            val wayfinderInfo = if (hasInfo) {
                catArray.getJSONObject(0).getJSONObject("wayfinderInfo")
            } else {
                null
            }

            wayFinder.newHeaderView.setHeaderLabel(name)
            var showMap = false

            // showMap and wayfinderInfo are both settled here, before the request is sent. The
            // reply callback therefore sees the same choice of map or no map.
            if (wayfinderInfo != null) {
                showMap = true
                wayFinder.map = LocationOverlay(wayFinder.activity)
                // Unlike WayFinderHandler, this path uses a fixed centre and zoom 16, not the map
                // defaults from wayfinderInfo.
                wayFinder.map.initMapView(22.297897, 114.172774, 16)

                // getDouble throws JSONException if a bound is missing. map has already been
                // replaced at that point, but the layouts are left as they were.
                val maxPoint = mapOf(
                    "lat" to wayfinderInfo.getDouble("maxLat"),
                    "lng" to wayfinderInfo.getDouble("maxLng")
                )
                val minPoint = mapOf(
                    "lat" to wayfinderInfo.getDouble("minLat"),
                    "lng" to wayfinderInfo.getDouble("minLng")
                )
                // The bounds are stored as {"max": {"lat", "lng"}, "min": {"lat", "lng"}}. For
                // example, maxLat 22.3 and minLat 22.2 give bounds["max"]["lat"] = 22.3.
                MapBoundsHolder.bounds = mapOf("max" to maxPoint, "min" to minPoint)

                (wayFinder.wayFinderLayout.d as LinearLayout).removeAllViews()
                (wayFinder.wayFinderLayout.d as LinearLayout).addView(
                    wayFinder.map.prepareMainLayout()
                )
                (wayFinder.wayFinderLayout.d as LinearLayout).visibility = View.VISIBLE

                val mapOverlay = wayFinder.map
                mapOverlay.mapEventHandler = DispatchHolder(24, wayFinder)

                wayFinder.map.showSwitchDirectionButton()
            } else {
                (wayFinder.wayFinderLayout.d as LinearLayout).visibility = View.GONE
            }

            // The request asks for the category's places in the current language, keyed by the
            // "index" read above.
            val jsonObject = JSONObject()
            jsonObject.put("mode", "SUBCAT_FEATURE")
            jsonObject.put("cat", index)
            jsonObject.put("lang", Main.languageCode)
            wayFinder.subCatNames.clear()
            (wayFinder.wayFinderLayout.c as LinearLayout).removeAllViews()

            val activity = wayFinder.activity
            val serverUrl = Main.hkeServerUrl
            ApiCaller.sendRequest(
                activity,
                serverUrl,
                "getPoiCat",
                jsonObject,
                object : (String) -> Unit {
                    override fun invoke(response: String) {
                        val dataArray = JSONObject(response).getJSONArray("data")
                        // This reads the reply's "data" array without its own try, so a malformed
                        // reply is not caught by the catch below.
                        wayFinder.loadPois(dataArray, showMap)
                        wayFinder.wayFinderItemAdapter.notifyDataSetChanged()

                        // A category with a map gets category buttons, and one without gets the
                        // default category view.
                        if (wayfinderInfo != null) {
                            wayFinder.addCategoryButtons()
                        } else {
                            wayFinder.showDefaultCategory()
                        }
                    }
                }
            )
        } catch (e: JSONException) {
            Helpers.logException("Exception = ", e)
        }
    }
}
