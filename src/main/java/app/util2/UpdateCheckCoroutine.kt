/*
 * Performs one update check. It returns silently when the network is unavailable or MainActivity
 * is not ready. For INCIDENT or NOTICE it snapshots the matching cache into cachedDataRef. It then
 * sends the language code to the URL and method held in the refs, handing every reference to a
 * ResponseHandler.
 */
package app.util2

import com.galbefen.Main
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.net.ApiCaller
import org.json.JSONObject

suspend fun CoroutineScope.UpdateCheckCoroutine(
    updateType: String,
    cachedDataRef: Ref.ObjectRef<HashMap<String, JSONObject>>,
    activity: MainActivity,
    urlRef: Ref.ObjectRef<String>,
    methodNameRef: Ref.ObjectRef<String>,
    dataMap: HashMap<String, JSONObject>,
    updateFlag: Ref.BooleanRef,
    firstListRef: Ref.ObjectRef<Array<String>>,
    secondListRef: Ref.ObjectRef<Array<String>>,
) {
    UiHelper.logDebug("[fix bug] checkUpdate updateRunnable $updateType")

    // Check network availability
    if (!UiHelper.isNetworkAvailable()) {
        return
    }

    // Check readiness state
    if (!MainActivity.isReady) {
        return
    }

    // Log data preparation
    UiHelper.logDebug("PREPARE DATA IN SCOPE FOR $updateType")

    // Initialize data container based on type parameter
    if (updateType == "INCIDENT") {
        // HashMap(...) copies the entries, so later changes to Main.mapCacheA leave this snapshot
        // alone; any other updateType keeps cachedDataRef's previous value.
        cachedDataRef.element = HashMap(Main.mapCacheA)
    } else if (updateType == "NOTICE") {
        cachedDataRef.element = HashMap(Main.mapCacheB)
    }

    // Build and submit API request
    val json = JSONObject()
    json.put("lang", Main.languageCode)
    val url = urlRef.element
    val mehtodName = methodNameRef.element

    ApiCaller.sendRequest(
        activity,
        url,
        mehtodName,
        json,
        ResponseHandler(methodNameRef, dataMap, updateFlag, firstListRef, secondListRef, cachedDataRef, updateType, activity)
    )
}
