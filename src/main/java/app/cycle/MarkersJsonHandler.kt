/*
 * Parses a JSON array of marker records and adds one marker per record through addTcssMarker. Each
 * record gives a position, a pipe-joined info string and an icon file name taken from
 * image_marker_url. The icon is read from the private tcss directory when that file exists and
 * decodes. Otherwise it is downloaded, and MarkerIconCallback adds the marker once the bytes
 * arrive. A name that resolves outside the directory gets the default background icon. After the
 * loop, the optional callback is scheduled 500 ms later.
 */
package app.cycle

import android.content.Context
import android.graphics.BitmapFactory
import app.graphics.BitmapUtils
import app.net.HttpRequest
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import okhttp3.CallbackRunnable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MarkersJsonHandler(val activity: MainActivity, val iconScale: Float, val callback: (() -> Unit)?) : (String) -> Unit {
    override fun invoke(obj: String) {
        try {
            val jsonArray = JSONArray(obj)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jSONObject = jsonArray.get(i) as JSONObject
                val latitude = jSONObject.getDouble("lat")
                val longitude = jSONObject.getDouble("lng")
                // The info string fields are, in order:
                // status|name|lastUpdate|image_url|image_marker_url.
                val data = "${jSONObject.getString("status")}|${jSONObject.getString("name")}|${jSONObject.getString("lastUpdate")}|${jSONObject.getString("image_url")}|${jSONObject.getString("image_marker_url")}"
                UiHelper.logDebug("[cyc date] [tcss] Data: $latitude | $longitude | ${jSONObject.getString("status")} | ${jSONObject.getString("name")} | ${jSONObject.getString("lastUpdate")} | ${jSONObject.getString("image_url")} | ${jSONObject.getString("image_marker_url")}")
                // If the URL lacks "tcssCustImg_", its last path segment is the file name.
                val prefixIndex = jSONObject.getString("image_marker_url").indexOf("tcssCustImg_")
                // With the prefix, everything from the prefix onward is kept, so
                // ".../icons/tcssCustImg_7.png" gives "tcssCustImg_7.png"; any later slashes stay
                // in the name.
                val fileName = if (prefixIndex < 0) jSONObject.getString("image_marker_url").substringAfterLast('/') else jSONObject.getString("image_marker_url").substring(prefixIndex)
                val tcssDir = activity.getDir(tcssLabel, Context.MODE_PRIVATE)
                val tcssFile = File(tcssDir, fileName)
                activity.getDrawable(R.drawable.tcss_marker_bg)!!.let { drawable ->
                    BitmapUtils.drawableToBitmap(drawable, (40 * iconScale).toInt(), (40 * iconScale).toInt(), 4).let { defaultBitmap ->
                        if (!isInsideDir(tcssDir, tcssFile)) {
                            UiHelper.logDebug("[tcss] fileName: $fileName outside of icon folder")
                            addTcssMarker(i, defaultBitmap, latitude, longitude, data)
                        } else if (tcssFile.exists()) {
                            UiHelper.logDebug("[tcss] fileName: $fileName exists")
                            BitmapFactory.decodeByteArray(tcssFile.readBytes(), 0, tcssFile.readBytes().size).let { bitmap ->
                                if (bitmap != null) {
                                    addTcssMarker(i, bitmap, latitude, longitude, data)
                                } else {
                                    addTcssMarker(i, defaultBitmap, latitude, longitude, data)
                                }
                            }
                        } else {
                            UiHelper.logDebug("[tcss] fileName: $fileName not exists")
                            // The marker for this record is added only when MarkerIconCallback
                            // receives the bytes, using the same index, position, info and default
                            // icon.
                            HttpRequest(jSONObject.getString("image_marker_url")).download(activity, tcssLabel, fileName, MarkerIconCallback(fileName, i, latitude, longitude, data, defaultBitmap))
                        }
                    }
                }
            }
            // Run the completion callback after a short delay
            callback?.let { CallbackRunnable(1, it).let { it -> MainActivity.runDelayed(500, it) } }
        } catch (e: JSONException) {
            // A missing key or malformed value throws JSONException and ends the loop; markers
            // from earlier records stay, and callback is not scheduled.
            UiHelper.logDebug(e.toString())
            UiHelper.logDebug(obj)
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first; the separator is
     * appended so a sibling such as "tcss2" does not pass as inside "tcss", and the directory
     * itself never counts as inside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val dirPath = dir.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(if (dirPath.endsWith(File.separator)) dirPath else dirPath + File.separator)
    }
}
