/*
 * Handles a click on a car park by building a JSON bookmark record and passing it to
 * UiHelper.addBookmark with the tag CARPARK_AT_ROUTE_RESULT. It then dismisses the sheet the
 * listener belongs to. The mode chooses how the untyped dialog reference is cast. Both branches
 * build the same payload.
 */
package app.ui3

import android.view.View
import app.util2.UiHelper
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CarparkBookmarkListener(
    val name: String,
    val lat: Double,
    val lon: Double,
    val parkId: String,
    val eparkId:Ref.ObjectRef<String>,
    val dg: Any,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Mode must match dg's real type. Mode 0 expects a BottomActionDialog, and any other value
        // expects a ParkNRideDialog. A mismatch makes the cast throw ClassCastException.
        when (mode) {
            0 -> {
                val dialog = dg as BottomActionDialog
                val data = JSONObject()
                data.put("TYPE", "CARPARK")
                data.put("NAME", name)
                // The coordinates are narrowed to Float, which keeps about seven significant
                // digits. A longitude such as 103.819836 can therefore be rounded in its last
                // decimal place.
                data.put("LAT", lat.toFloat())
                data.put("LON", lon.toFloat())
                data.put("ADDRESS", "")
                data.put("PARK_ID", parkId)
                data.put("EPARK_ID", eparkId.element)
                data.put("TOHOME", "Y")
                UiHelper.executeSql(
                    "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
                    arrayListOf(hashMapOf('s' to parkId), hashMapOf('s' to eparkId.element))
                ).size
                data.put("isBookmarked", false)
                UiHelper.addBookmark(
                    dialog.activity,
                    "CARPARK_AT_ROUTE_RESULT",
                    data
                )
                // Dismissal comes after addBookmark has returned, so the dialog's activity is
                // still available for that call.
                dialog.dialog!!.dismiss()
            }
            else -> {
                // Same steps as mode 0. Only the dialog type differs, which matters for reaching
                // `activity` and `dialog`.
                val dialog = dg as ParkNRideDialog
                val data = JSONObject()
                data.put("TYPE", "CARPARK")
                data.put("NAME", name)
                data.put("LAT", lat.toFloat())
                data.put("LON", lon.toFloat())
                data.put("ADDRESS", "")
                data.put("PARK_ID", parkId)
                data.put("EPARK_ID", eparkId.element)
                data.put("TOHOME", "Y")
                UiHelper.executeSql(
                    "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
                    arrayListOf(hashMapOf('s' to parkId), hashMapOf('s' to eparkId.element))
                ).size
                data.put("isBookmarked", false)
                UiHelper.addBookmark(
                    dialog.activity,
                    "CARPARK_AT_ROUTE_RESULT",
                    data
                )
                dialog.dialog.dismiss()
            }
        }
    }
}
