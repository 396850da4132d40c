package app.util2

import com.galbefen.MainActivity
import org.json.JSONArray
import org.json.JSONException

/**
 * Kind 2: the reply of getMtrLineStation in one language: each line's stations, in order, kept by
 * language and line code in [stationsByLang].
 */
class MtrLineStationCallback(
    private val kind: Int,
    private val lang: String,
    private val activity: MainActivity
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        if (kind != 2) return
        val text = response as String
        try {
            val lines = JSONArray(text)
            val byLine = LinkedHashMap<String, List<String>>()
            for (i in 0 until lines.length()) {
                val line = lines.getJSONObject(i)
                val stations = line.optJSONArray("STATIONS") ?: JSONArray()
                byLine[line.optString("LINE_CODE")] =
                    (0 until stations.length()).map { stations.getJSONObject(it).optString("STATION_NAME") }
            }
            synchronized(stationsByLang) { stationsByLang[lang] = byLine }
            UiHelper.logDebug("MTR LINE STATIONS [$lang] >>>> ${byLine.size} lines")
        } catch (e: JSONException) {
            ErrorLog.logException("Exception = ", e)
        }
    }

    companion object {
        /** Language to line code to station names. */
        @JvmField
        val stationsByLang = HashMap<String, Map<String, List<String>>>()
    }
}
