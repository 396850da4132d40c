/*
 * Handles a tap on the car park bookmark control. It builds a JSON payload describing the car
 * park, then queries e_bookmark_carpark for a row matching both parkId and eParkId. The rows go
 * into the shared result Ref, the bookmarked state goes onto the owner and into the payload, and
 * the payload is passed to UiHelper.addBookmark.
 */
package app.carpark3

import android.view.View
import app.util2.UiHelper
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CarParkBookmarkClickListener(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val parkId: String,
    val eParkId: String,
    val result: Ref.ObjectRef<Any?>,
    val owner: CarparkDetailsView,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val hkfBookmarked = arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
        val payload = JSONObject()

        payload.put("TYPE", "CARPARK")
        payload.put("NAME", name)
        payload.put("LAT", latitude.toFloat())
        payload.put("LON", longitude.toFloat())
        payload.put("ADDRESS", address)
        payload.put("PARK_ID", parkId)
        payload.put("EPARK_ID", eParkId)
        payload.put("TOHOME", "Y")

        val rows = UiHelper.executeSql(
            "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
            arrayListOf(
                hashMapOf('s' to parkId),
                hashMapOf('s' to eParkId)
            )
        )
        result.element = rows

        // Any matching row counts as bookmarked. The flag is set before the payload is built from
        // it, so the owner and the payload always agree.
        owner.isBookmarked = rows.size > 0
        payload.put("isBookmarked", owner.isBookmarked)

        UiHelper.addBookmark(owner.activity, "CARPARK", payload)
    }
}
