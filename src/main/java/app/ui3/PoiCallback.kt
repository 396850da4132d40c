package app.ui3

import app.util2.UiHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer of getPoiByLoc for a point tapped on the home map ([kind] 0): the place found there
 * names the action sheet and its data; with "error" the coordinates serve as the name. The menu is
 * built once the name is known.
 */
class PoiCallback(
    private val owner: BottomActionDialog2,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val resultJson = result as String
        UiHelper.logDebug("GET POI BY LOC RESULT >>>> $resultJson")
        try {
            if (resultJson.isEmpty()) return
            val json = JSONObject(resultJson)
            val data = owner.data
            if (json.has("error")) {
                owner.latitude = data.getDouble("LAT")
                owner.longitude = data.getDouble("LON")
                owner.coordinates = "${owner.latitude}, ${owner.longitude}"
            } else if (json.has("results")) {
                val obj = json.getJSONArray("results").getJSONObject(0)
                val geom = obj.getJSONObject("geom")
                owner.coordinates = obj.getString("v")
                owner.latitude = geom.getDouble("y")
                owner.longitude = geom.getDouble("x")
                data.put("ft", obj.getString("ft"))
                data.put("id", obj.getString("id"))
            } else {
                return
            }
            data.put("LAT", owner.latitude)
            data.put("LON", owner.longitude)
            data.put("DISPLAY_NAME", owner.coordinates)
            data.put("CHANGED_NAME", owner.coordinates)
            data.put("LOC_NAME", owner.coordinates)
            data.put("REMARK", "")
            owner.bottomActionDialogTitleLabel.text = owner.coordinates.replace("<br>", "")
            owner.addMenuItems()
        } catch (e: JSONException) {
            UiHelper.logDebug("Exception = $e")
        }
    }
}
