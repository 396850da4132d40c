/*
 * Sends ETA lookups with a retry schedule taken from config, running each attempt on a background
 * thread. sendRequest loads the shared retry timeouts, per-attempt delays and delayed-retry
 * company list from Main.routeCache into Main. It then resets this object's counters and calls
 * runRequest with a new session UUID. runRequest picks the delay and timeout for the current
 * attempt, tags the params, and starts an EtaFetchTask that holds a reference back to this object.
 * cancel stops the current call and thread and raises the cancelled flag; the fields carry state
 * from one attempt to the next.
 */
package app.eta

import android.os.Handler
import android.os.Looper
import app.analytics.AnalyticsTracker
import app.model2.ConfigValue
import app.net.HttpRequest
import com.galbefen.Main
import com.galbefen.MainActivity
import app.util2.UiHelper
import java.io.Serializable
import java.util.UUID
import org.json.JSONObject

class EtaRequest(val context: MainActivity, val fromView: String){
    /**
     * cancel() cancels and clears it when it is set.
     */
    var call: HttpRequest? = null
    /**
     * Thread running the current EtaFetchTask; it is replaced on each attempt, and cancel()
     * interrupts and clears it.
     */
    var worker: Thread? = null
    var cancelled: Boolean = false // 處理撤銷邏輯
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Per-attempt timeout in ms; sendRequest resets it to 5000 and runRequest overwrites it from
     * Main.etaRetryTimeouts.
     */
    var retryTimeout: Int = 5000
    /**
     * Set to "t" when the company is in the delayed-retry list; nothing here sets it back, so it
     * keeps "t" for later attempts on this instance.
     */
    var etaMode: String = ""
    /**
     * Index into the retry lists; it is incremented before sending, so the attempt sent is
     * 1-based, and it resets to 0 once the lists run out.
     */
    var retryCounter: Int = 0
    /**
     * Delay in ms handed to EtaFetchTask; it keeps its last value when the delay list is shorter
     * than the timeout list.
     */
    var delayTime: Long = 0

    init {
        // Runs once per instance; runRequest calls it again for every attempt.
        UiHelper.nextEtaServer()
    }

    companion object {
        // ETA request entry point.
        // Starts a fresh request and launches the background network task.
        @JvmStatic
        fun sendRequest(
            serverRequest: EtaRequest,
            params: JSONObject,
            companyCode: String,
            la: Any?,
            s: Any? = null,
            l: Any? = null,
            m: Serializable? = null,
            type: String = "ETA"
        ) {

            UiHelper.logDebug("initialize request @" + serverRequest)
            // 首次請求時從設定載入重試參數
            if (Main.etaRetryTimeouts.isEmpty()) {
                if (Main.routeCache["ETA_RETRY_TIMEOUT"] != null) {
                    Main.etaRetryTimeouts = (Main.routeCache["ETA_RETRY_TIMEOUT"] as ConfigValue).string.split(",")
                }
                if (Main.routeCache["ETA_DELAY_RETRY_TIME"] != null) {
                    Main.etaDelayRetryTimes = (Main.routeCache["ETA_DELAY_RETRY_TIME"] as ConfigValue).string.split(",")
                }
                if (Main.routeCache["ETA_DELAY_RETRY_COMP"] != null) {
                    // Company codes are separated by "|", unlike the comma-separated timing lists.
                    Main.etaDelayRetryCompanies = (Main.routeCache["ETA_DELAY_RETRY_COMP"] as ConfigValue).string.split("|")
                }
            }

            // One UUID per sendRequest, so every retry in this sequence sends the same
            // hkem_session_id.
            val uuid = UUID.randomUUID().toString()
            serverRequest.retryTimeout = 5000
            serverRequest.retryCounter = 0
            serverRequest.delayTime = 0
            serverRequest.cancelled = false

            // m goes into runRequest's h slot, p, ch and the last extra are null, and the mode is
            // passed as type.
            serverRequest.runRequest(params, companyCode, la, s, l, m, null, null, null, type, uuid)
        }
    }

    fun runRequest(params: JSONObject, companyCode: String, la: Any?, s: Any?, l: Any?, h: Any?, p: Any?, ch: Any?, m: Any?, mode: String, uuid: String) {
        // Maps the mode to the API name: "MTR" gives getMtrEta, "LRT" gives getLrtEta, and
        // anything else, including "ETA", gives getEta.
        val type = if (mode == "MTR") "getMtrEta" else if (mode == "LRT") "getLrtEta" else "getEta"
        var sendETASearch = false

        val etaRetryTimeouts = Main.etaRetryTimeouts
        val etaDelayRetryTimes = Main.etaDelayRetryTimes
        val etaDelayRetryCompanies = Main.etaDelayRetryCompanies

        // The timeout list length is the number of attempts: with "5,10,15" there are three, and a
        // fourth call resets the counter and sends nothing.
        if (retryCounter < etaRetryTimeouts.size) {
            if (retryCounter < etaDelayRetryTimes.size) {
                // Entries are seconds; appending "000" turns "2" into 2000 ms, and a non-numeric
                // entry throws NumberFormatException.
                delayTime = (etaDelayRetryTimes[retryCounter] + "000").toLong()
                UiHelper.logDebug("delay time: $delayTime" + " | retry: $retryCounter")
            }

            if (retryCounter < etaRetryTimeouts.size) {
                retryTimeout = (etaRetryTimeouts[retryCounter] + "000").toInt()
            }

            // Checked before the increment, so this runs from the fourth attempt on.
            if (retryCounter >= 3) {
                AnalyticsTracker.setCustomKeys(AnalyticsTracker.getInstance()) {
                    UiHelper.logDebug("$fromView | retry: $retryCounter / ${etaRetryTimeouts.size}")
                }
            }

            retryCounter++
            UiHelper.logDebug(type + " | retry time: " + retryTimeout + " | retry: " + retryCounter)
            sendETASearch = true
        } else {
            retryCounter = 0;
            sendETASearch = false;
        }

        for (etaDelayRetryComp in etaDelayRetryCompanies) {
            // Empty entries, such as one left by a trailing "|", never match.
            if (companyCode == etaDelayRetryComp && etaDelayRetryComp != "") {
                etaMode = "t";
                break;
            }
        }

        params.put("hkem_session_id", uuid);
        // Sent after the increment, so the first attempt sends 1.
        params.put("attempt", retryCounter);
        params.put("etaMode", etaMode);

        val url = UiHelper.nextEtaServer(); // 取得下一個伺服器域名

        // 若還在重試流程中，在背景執行緒進行網路請求與延遲
        if (sendETASearch) {
            // Snapshots of the fields, so the task gets this attempt's values even if a later
            // runRequest or cancel changes them.
            val urls = url
            val attempt = retryCounter
            val em = etaMode
            val rt = retryTimeout
            val delay = delayTime
            
            // Locks on this instance while the worker is replaced and started.
            synchronized(this) {
                // retriesLeft receives the attempt number just sent, not a remaining count.
                worker = Thread(EtaFetchTask(
                    owner = this,
                    url = urls,
                    apiName = type,
                    params = params,
                    timeoutMs = rt,
                    etaMode = em,
                    retriesLeft = attempt,
                    companyCode = companyCode,
                    extra1 = la,
                    extra2 = s,
                    extra3 = l,
                    extra4 = h,
                    extra5 = p,
                    extra6 = ch,
                    extra7 = m,
                    type = mode,
                    uuid = uuid,
                    delayMs = delay
                ))
                worker!!.start()
            }
        }
    }

    /**
     * retryCounter is left as is here; the next sendRequest resets it.
     */
    fun cancel() {
        UiHelper.logDebug("cancel request @" + this)

        // 1. 取消網路請求
        call?.cancel()
        call = null

        // 2. 中斷背景重試執行緒
        worker?.interrupt()
        worker = null

        // 3. 設置撤銷旗標
        cancelled = true
    }

}
