/*
 * Saves a camera as a bookmark, then shows the "bookmark added" toast. It first looks the id up in
 * the CCTV table of the transport database and takes the URL, localized name, coordinates and
 * bearing from the first row. If no row matches, it falls back to the camera's entry in
 * CctvMapHelper.cctvLabelMap and stores a bearing of 0. If neither source knows the id, nothing is
 * written, but the toast still shows.
 */
package app.cctv2

import app.cctv.CctvMapHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import app.text.SharedHelpers
import app.util2.Helpers
import app.util2.UiHelper

object CctvBookmarkHelper {

    fun addBookmark(context: MainActivity, id: String) {
        UiHelper.logDebug("bookmarkCallback $id")
        // The name columns are aliased CCTV_NAME_TC, CCTV_NAME_SC and CCTV_NAME_EN, so queryConcat
        // can pick one by appending Main.languageCode to "CCTV_NAME_".
        val cctv = UiHelper.querySql(
            "SELECT *, CCTV_NAMEC CCTV_NAME_TC, CCTV_NAMES CCTV_NAME_SC, CCTV_NAMEE CCTV_NAME_EN FROM CCTV WHERE CCTV_ID=?",
            arrayListOf(hashMapOf('s' to id)), Main.transportDatabase!!);

        if (cctv.size > 0) {
            val url = UiHelper.getCctvImageUrl(UiHelper.getResultField(0, "URL", cctv)!!)
            val name = Helpers.queryConcat(0, "CCTV_NAME_", Main.languageCode, cctv)
            val lat = Helpers.getDouble(0, "LAT", cctv)
            val lon2 = Helpers.getDouble(0, "LNG", cctv)
            val bearing = SharedHelpers.resultFieldInt(0, "BEARING", cctv)

            // INSERT OR REPLACE replaces any row that conflicts on a unique key instead of
            // failing.
            UiHelper.executeSql("INSERT OR REPLACE INTO etraffic_cctv_bookmark (cctvId, url, name, lat, lon, bearing)  VALUES (?,?,?,?,?,?)",
                arrayListOf(hashMapOf('s' to id), hashMapOf('s' to url), hashMapOf('s' to name), hashMapOf('d' to "$lat"), hashMapOf('d' to "$lon2"), hashMapOf('l' to "$bearing"))
            )
        } else {
            val item = CctvMapHelper.cctvLabelMap.get(id) as HashMap<String, String>?
            if (item != null) {
                val url = UiHelper.getCctvImageUrl(item.get("url")!!)
                val name = item.get("description")!!
                val lat = item.get("lat")!!.toDouble()
                val lon2 = item.get("lng")!!.toDouble()
                UiHelper.executeSql("INSERT OR REPLACE INTO etraffic_cctv_bookmark (cctvId, url, name, lat, lon, bearing)  VALUES (?,?,?,?,?,?)",
                    arrayListOf(hashMapOf('s' to id), hashMapOf('s' to url), hashMapOf('s' to name), hashMapOf('d' to "$lat"), hashMapOf('d' to "$lon2"), hashMapOf('l' to "${0}"))
                )
            }
        }

        // This runs on every path, including when no bookmark was written.
        context.bookmarkAddedToast().show()
    }
}
