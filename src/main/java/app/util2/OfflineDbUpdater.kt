/*
 * Starts a public-transport database download as a suspend function object. It sets
 * Main.isPtDbProcessing and posts a getFile request naming the zip, the build code and the
 * platform. On a byte reply, it hands the bytes, both timestamps and the two flags to a
 * ZipDatabaseUpdater running on a new thread.
 */
package app.util2

import com.galbefen.Main
import com.galbefen.MainActivity
import app.net.ApiCaller
import app.net.HttpRequest
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope

class OfflineDbUpdater(
        val activity: MainActivity,
        val forceReload: Boolean,
        val showProgress: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Main.isPtDbProcessing = true
        val tNow1 = System.currentTimeMillis()
        Helpers.log("[ptOfflineDbPreProcess] UPDATE ROUTE BY ZIP FILE")
        val param = JSONObject()
        param.put("filename", Main.publicTransportZipName)
        param.put("build", Main.currentVersionCode)
        param.put("p", "android")

        val data = JSONObject()
        data.put("api", "getFile")
        data.put("param", param)
        Helpers.log("UPDATE ROUTE PARAM " + data)

        val url = ApiCaller.buildUrl(activity, Main.hkeServerUrl, "getFile")
        Helpers.logDebug("[ptOfflineDbPreProcess] UPDATE ROUTE URL " + url)

        // t1 marks the start of the HTTP request, while tNow1 marks the start of this whole run;
        // ZipDatabaseUpdater receives both.
        val t1 = System.currentTimeMillis()
        HttpRequest(url).postJsonWithTimeout(
            data.toString(),
            false,
            Main.mediumTimeoutMs,
            { res: ByteArray ->
                val updater = ZipDatabaseUpdater(t1, res, activity, forceReload, showProgress, tNow1)
                Thread(updater).start()
            }
        )
    }
}
