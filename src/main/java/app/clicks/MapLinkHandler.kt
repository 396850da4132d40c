/*
 * Handles a map link string passed to a callback. A long value is opened as a URI in an external
 * viewer; a short value opens street view at the stored coordinates when a connection is
 * available. The branch sets the type that target is cast to, which supplies the activity: 0 is a
 * NearbyStopDialog, 1 a BottomActionDialog, and anything else a ParkNRideDialog. The three
 * branches differ only in that cast, in how they log, and in which exceptions they catch.
 */
package app.clicks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.ui3.BottomActionDialog
import app.ui3.ParkNRideDialog
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONException

class MapLinkHandler(
    private val lat: Double,
    private val lon: Double,
    private val branch: Int,
    private val target: Any,
) : (Any?) -> Unit {

    /**
     * Builds the branch 0 handler for a nearby stop dialog.
     */
    constructor(lat: Double, lon: Double, nearby: NearbyStopDialog) : this(lat, lon, 0, nearby)

    override fun invoke(it: Any?) {
        when (branch) {
            0 -> {
                // In branches 1 and else the casts of it and target sit outside the try. There a
                // null or non-String value, or a target of the wrong type, throws to the caller.
                val mapUrl = it as String
                val nearby = target as NearbyStopDialog
                try {
                    UiHelper.logDebug("[google map] url:" + mapUrl + " | " + "lat:" + this.lat + " | " + "lon:" + this.lon)
                    // A value longer than 20 characters is opened as a map URL, otherwise the coordinates are used
                    if (mapUrl.length > 20) {
                        // Trimming happens after the length test, so surrounding whitespace counts
                        // toward the threshold. A 19-character link padded with two spaces is
                        // still opened as a URI.
                        var url = mapUrl.trim()
                        val uri = Uri.parse(url)
                        nearby.activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else if (UiHelper.checkConnection(nearby.activity)) {
                        UiHelper.openStreetView(nearby.activity, this.lat, this.lon)
                    }
                } catch (e: Exception) {
                    Helpers.logException("Exception = ", e)
                }
            }
            1 -> {
                val mapUrl = it as String
                val sheet = target as BottomActionDialog
                // Unlike branch 0, only JSONException and a missing handler app are caught here;
                // other failures from startActivity reach the caller.
                try {
                    if (mapUrl.length > 20) {
                        val url = mapUrl.trim()
                        val uri = Uri.parse(url)
                        sheet.activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else if (UiHelper.checkConnection(sheet.activity)) {
                        UiHelper.openStreetView(sheet.activity, this.lat, this.lon)
                    }
                } catch (e: ActivityNotFoundException) {
                    Helpers.logException("Exception = ", e)
                } catch (e: JSONException) {
                    Helpers.logJsonException("Exception = ", e)
                }
            }
            else -> {
                val mapUrl = it as String
                val dialog = target as ParkNRideDialog
                try {
                    if (mapUrl.length > 20) {
                        val url = mapUrl.trim()
                        val uri = Uri.parse(url)
                        dialog.activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } else if (UiHelper.checkConnection(dialog.activity)) {
                        UiHelper.openStreetView(dialog.activity, this.lat, this.lon)
                    }
                } catch (e: ActivityNotFoundException) {
                    // This branch only writes a debug log for either caught exception, instead of
                    // the exception logging used by the other branches.
                    UiHelper.logDebug("Exception = $e")
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                }
            }
        }
    }
}
