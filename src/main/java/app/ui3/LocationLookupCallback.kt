/*
 * Turns the string result of a location lookup into changes on a LongPressDialog and its activity,
 * with one handler branch chosen per instance. Kind 0 parses a JSON reply and stores its first
 * result, or its error text, as the POI location name, then refreshes the route search labels.
 * Kind 1 treats the reply as a URI to view, and opens the map at the dialog's stored coordinates
 * when the reply is blank. Any other kind copies the first result's name, ids and coordinates into
 * the owner's pending fields and data, relabels the dialog, rebuilds its menu and hides the
 * loading indicator.
 */
package app.ui3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the string results of location lookups for [LongPressDialog].
 * [kind] selects the handler: 0 = POI by location, 1 = open a link or the map, else = long-press address.
 */
class LocationLookupCallback(
    private val owner: LongPressDialog,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Each branch casts result with as String before its try block, so a null or non-String value
     * throws a cast exception that none of the JSONException handlers catch.
     */
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val resultJson = result as String
                UiHelper.logDebug("GET POI BY LOC Result >>>> Param  >>>$resultJson")
                try {
                    if (resultJson.isNotEmpty()) {
                        val jsonobj = JSONObject(resultJson)
                        if (jsonobj.has("error")) {
                            val errorpoi = jsonobj.getString("error")
                            owner.activity.setPoiLocationName(errorpoi)
                        } else if (jsonobj.has("results") && jsonobj.getJSONArray("results").length() > 0) {
                            val jsonresult = jsonobj.getJSONArray("results")
                            // Only the first entry of "results" is read. An empty array sets no
                            // name, and the refresh below still runs.
                            val RMLPGlobalValue = jsonresult.getJSONObject(0).getString("v")
                            owner.activity.setPoiLocationName(RMLPGlobalValue)
                            // A successful result refreshes the labels here and again after the
                            // if-chain, so this path calls updateLabels twice.
                            owner.activity.routeSearchView.searchFormController.updateLabels()
                        }
                    }
                    // Reached for empty input, for an error, for results and for a reply with
                    // neither key; only a JSONException skips it.
                    owner.activity.routeSearchView.searchFormController.updateLabels()
                } catch (e: JSONException) {
                    Helpers.logJsonException("Exception = ", e)
                }
            }
            1 -> {
                val str = result as String
                try {
                    // A blank or whitespace-only reply opens the map at the dialog's LAT and LON,
                    // and only while UiHelper.checkConnection reports a connection; otherwise
                    // nothing happens.
                    if (str.trim().isEmpty()) {
                        if (UiHelper.checkConnection(owner.activity)) {
                            UiHelper.openLocationInMap(owner.activity, owner.data.getDouble("LAT"), owner.data.getDouble("LON"))
                        }
                    } else {
                        val myUri = Uri.parse(str.trim())
                        val mapIntent = Intent(Intent.ACTION_VIEW, myUri)
                        // resolveActivity returns null when no activity matches the intent; a
                        // match is started directly, with no catch around that call.
                        val resolved = mapIntent.resolveActivity(owner.activity.packageManager)
                        if (resolved != null) {
                            owner.activity.startActivity(mapIntent)
                        } else {
                            // The fallback starts a new ACTION_VIEW intent for the same URI
                            // string, and an ActivityNotFoundException from it is only logged.
                            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(myUri.toString()))
                            try {
                                owner.activity.startActivity(webIntent)
                            } catch (e: ActivityNotFoundException) {
                                UiHelper.logDebug("Exception = $e")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                }
            }
            else -> {
                val resultJson = result as String
                try {
                    if (resultJson.isNotEmpty()) {
                        val jsonobj = JSONObject(resultJson)
                        if (jsonobj.has("error")) {
                            // An error reply falls back to the coordinates already in owner.data,
                            // as text like "22.3, 114.2", and leaves pendingTitle and pendingNote
                            // unchanged, so the later ft and id writes reuse their earlier values.
                            owner.pendingText = owner.data.getDouble("LAT").toString() + ", " + owner.data.getDouble("LON").toString()
                            owner.pendingDelay = owner.data.getDouble("LAT")
                            owner.pendingOffset = owner.data.getDouble("LON")
                        } else if (jsonobj.has("results")) {
                            val jsonresult = jsonobj.getJSONArray("results")
                            // Only the first result is used; an empty array makes getJSONObject(0)
                            // throw a JSONException, which skips every write below and goes to the
                            // catch.
                            val obj = jsonresult.getJSONObject(0)
                            owner.pendingText = obj.getString("v")
                            val geom = obj.getJSONObject("geom")
                            owner.pendingTitle = obj.getString("ft")
                            owner.pendingNote = obj.getString("id")
                            // geom y becomes LAT and geom x becomes LON, so a geom of x 114.2 and
                            // y 22.3 gives LAT 22.3 and LON 114.2.
                            owner.pendingDelay = geom.getDouble("y")
                            owner.pendingOffset = geom.getDouble("x")
                        }
                        // These writes also run for a reply with neither key, and then every
                        // pending field still holds whatever the owner had before.
                        owner.data.put("LAT", owner.pendingDelay)
                        owner.data.put("LON", owner.pendingOffset)
                        owner.data.put("DISPLAY_NAME", owner.pendingText)
                        owner.data.put("CHANGED_NAME", owner.pendingText)
                        owner.data.put("LOC_NAME", owner.pendingText)
                        owner.data.put("REMARK", "")
                        owner.data.put("ft", owner.pendingTitle)
                        owner.data.put("id", owner.pendingNote)
                        // Only the label drops "<br>" tags, so "Pier 3<br>Central" shows as "Pier
                        // 3Central" while the data keys keep the raw text.
                        owner.mapLongPressContentInfoLocationLabel.text = owner.pendingText.replace("<br>", "")
                        owner.addMenuItems()
                    }
                    // The indicator is hidden for empty input as well, and also when parsing
                    // throws.
                    owner.activity.loadingIndicator.hide()
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                    owner.activity.loadingIndicator.hide()
                }
            }
        }
    }
}
