/*
 * Handles a string result in one of three ways, chosen by mode. Mode 0 parses a reverse-lookup
 * response into the owner's coordinates, title, remark and position, copies them into owner.data,
 * then updates the title label and rebuilds the menu. Mode 1 sends the first result's text, or the
 * error text, to the activity's search location. Other modes open the result as a URI, or fall
 * back to Street View at the stored position, and then always close the activity's dialog
 * controller. JSON errors are logged and never rethrown.
 */
package app.ui3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONException
import org.json.JSONObject

class PoiLookupHandler(val owner: BottomActionDialog2, val mode:Int): (String) -> Unit {
    override fun invoke(res: String) {
        when (mode) {
            0 -> {
                // Get detail here and set Bottom dialog title and coordinate here
                try {
                    UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>" + res)
                    // An empty response changes nothing, because the title and menu are not
                    // updated.
                    if (res.isNotEmpty()) {
                        val obj = JSONObject(res)
                        // When the response contains an error, the owner's stored LAT and LON are
                        // used instead, and coordinates becomes text such as "1.3, 103.8".
                        if (obj.has("error")) {
                            owner.coordinates =
                                owner.data.getDouble("LAT")
                                    .toString() + ", " + owner.data.getDouble("LON")
                            owner.latitude = owner.data.getDouble("LAT")
                            owner.longitude = owner.data.getDouble("LON")
                        } else {
                            if (obj.has("results") && obj.getJSONArray("results").length() > 0) {
                                val objArr = obj.getJSONArray("results")
                                // Only the first result is used; an empty array keeps owner's
                                // earlier values, as below.
                                val obj2 = objArr.getJSONObject(0)
                                owner.coordinates = obj2.getString("v")
                                val objLoc = obj2.getJSONObject("geom")
                                owner.title = obj2.getString("ft")
                                owner.remark = obj2.getString("id")
                                owner.latitude = objLoc.getDouble("y")
                                owner.longitude = objLoc.getDouble("x")
                            }
                        }
                        // This runs after either branch, even when the results array is empty. In
                        // that case owner.data is overwritten with the owner's earlier values.
                        owner.data.put("LAT", owner.latitude)
                        owner.data.put("LON", owner.longitude)
                        owner.data.put("DISPLAY_NAME", owner.coordinates)
                        owner.data.put("CHANGED_NAME", owner.coordinates)
                        owner.data.put("LOC_NAME", owner.coordinates)
                        owner.data.put("REMARK", "")
                        owner.data.put("ft", owner.title)
                        owner.data.put("id", owner.remark)

                        // The label shows the coordinates text, not the title.
                        owner.bottomActionDialogTitleLabel.text =
                            owner.coordinates
                        owner.addMenuItems()
                    }

                } catch (e: JSONException) {
                    // A parse failure partway through can leave some owner fields already updated.
                    // The label and menu are not refreshed in that case.
                    Helpers.logException("Exception = ", e)
                }
            }
            1 -> {
                try {
                    UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>" + res)
                    if (res.isNotEmpty()) {
                        val obj = JSONObject(res)
                        if (obj.has("error")) {
                            owner.activity.setSearchLocation(obj.getString("error"))
                        } else {
                            // An empty results array makes getJSONObject(0) throw. The exception
                            // is caught below, and resetViews does not run.
                            if (obj.has("results")) {
                                val objArr = obj.getJSONArray("results")
                                owner.activity.setSearchLocation(objArr.getJSONObject(0).getString("v"))
                                // Views are reset only after a successful result, not after an
                                // error message.
                                owner.activity.getRouteSearchView().resetViews()
                            }
                        }
                    }
                }catch(e:JSONException){
                    Helpers.logException("Exception = ", e)
                }
            }
            else -> {
                try {
                    // A response longer than 20 characters is treated as a link. A 12-character
                    // response goes to the Street View branch, which runs only when
                    // UiHelper.checkConnection approves.
                    if (res.length > 20) {
                        val u = Uri.parse(res.trim())
                        val webIntent = Intent(Intent.ACTION_VIEW, u)
                        try {
                            owner.activity.startActivity(webIntent)
                        } catch (e: ActivityNotFoundException) {
                            // If no app can handle the URI, the exception is logged and the dialog
                            // still closes below.
                            Helpers.logException("Exception = ", e)
                        }
                    } else {
                        if (UiHelper.checkConnection(owner.activity)) {
                            UiHelper.openStreetView(
                                owner.activity,
                                owner.data.getDouble("LAT"),
                                owner.data.getDouble("LON")
                            )
                        }
                    }
                } catch (e: JSONException) {
                    Helpers.logException("Exception = ", e)
                }
                // This sits outside the try, so the dialog closes whether the URI or Street View
                // path succeeded or failed.
                owner.activity.dialogController.close()
            }
        }
    }
}
