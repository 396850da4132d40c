package app.util2

import android.os.Build
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback for the postEtaApiLog response.
 * On success, deletes uploaded logs from SQLite.
 * On failure with a large payload (>1024000 bytes), keeps only the 1000 most recent entries.
 * Always resets the isUploadingEtaLog flag.
 *
 * @param responseRef  Ref to the uploaded log data string.
 * @param resultRef    Mutable Ref used for SQL query results.
 * @param timestampRef Ref to max timestamp from batched logs (deletion boundary).
 * @param activity     MainActivity (for prefs).
 */
class EtaLogUploadCallback(
    private val responseRef: Ref.ObjectRef<String>,
    private val resultRef: Ref.ObjectRef<Any>,
    private val timestampRef: Ref.ObjectRef<String?>,
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(it: String) {
        try {
            Utils.logThreadState("postEtaApiLog 5")
            // Below API 31 every backslash is stripped before parsing; from 31 the text is parsed
            // as is.
            val apiDataObj = if (Build.VERSION.SDK_INT >= 31) JSONObject(it)
            else JSONObject(it.replace("\\", ""))
            // A missing "resultCode" throws a JSONException, which the outer handler catches; the
            // flag below is still reset.
            val _result = apiDataObj.get("resultCode").toString()
            try {
                if (_result == "OK") {
                    val byteLength = responseRef.element.toByteArray().size
                    Utils.logDebug("postEtaApiLog API OK, ${byteLength / 1024f}")
                    // Only rows up to the batch's maximum timestamp are deleted, so rows logged
                    // after the batch was read are kept. Timestamps are compared as text.
                    resultRef.element = Utils.executeSql(
                        "DELETE FROM ETA_LOG WHERE TIMESTAMP <= '${timestampRef.element}'",
                        null
                    )
                } else {
                    val byteLength = responseRef.element.toByteArray().size
                    // This is the size of the uploaded data in UTF-8 bytes, not the response size.
                    // 1024000 bytes is about 1000 KB.
                    if (byteLength > 1024000) {
                        // LIMIT 1000, 1 skips the 1000 newest rows and returns the 1001st.
                        // Deleting at or below it keeps at most the 1000 newest rows; rows that
                        // tie with it are deleted too.
                        val list = Utils.executeSql(
                            "SELECT TIMESTAMP FROM ETA_LOG" +
                                    " ORDER BY TIMESTAMP DESC LIMIT 1000, 1",
                            null
                        )
                        resultRef.element = list
                        // With 1000 rows or fewer the list is empty and nothing is deleted.
                        if (list.size > 0) {
                            val timestamp = Utils.getResultField(
                                0,
                                "TIMESTAMP",
                                resultRef.element as ArrayList<*>
                            )!!
                            Utils.logDebug("postEtaApiLog Max $timestamp"
                            )
                            Utils.executeSql(
                                "DELETE FROM ETA_LOG" +
                                        " WHERE TIMESTAMP <= '$timestamp'",
                                null
                            )
                        }
                    } else {
                        val byteLength = responseRef.element.toByteArray().size
                        Utils.logDebug("postEtaApiLog API output: $it, $byteLength")
                    }
                }
            } catch (e: JSONException) {
                Helpers.logJsonException("Exception = ", e)
            }
        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
        Utils.logThreadState("postEtaApiLog 6")
        // This runs after both handlers, so the flag returns to "N" after success, failure or a
        // JSON error.
        Utils.setSharedPreferencesString(activity, "isUploadingEtaLog", "N")
    }
}
