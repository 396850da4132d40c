/*
 * Runnable that launches one of two coroutines in the web view dialog's scope. Mode 0 runs
 * AutoRefreshTask; any other mode builds a toll request and starts it on a new thread. Each
 * completion handler receives the coroutine's failure cause, or null when it completes normally,
 * and forwards it to MultiCallback mode 12 or 13.
 */
package app.ui3

import webdialog.GeneralWebViewDialog
import app.toll.TunnelTollStore
import app.tunnel.ActionRunnable
import app.ui2.MultiCallback
import com.galbefen.Main
import kotlinx.coroutines.launch
import org.json.JSONObject

class StartupRunnable(
    private val host: GeneralWebViewDialog,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                host.scope.launch { AutoRefreshTask(host).run() }
                    .invokeOnCompletion { MultiCallback(12, host, this).invoke(it) }
            }
            else -> {
                val scope = host.scope
                scope.launch {
                    val activity = host.context
                    val tunnelId = host.tunnelId
                    val callback = TollSettingLambda(host, 1)
                    // The previous result is cleared before the new request starts.
                    TunnelTollStore.lastResult = ""
                    val displayAllOption = if (Main.isGetHtml) "Y" else "N"
                    val lang = Main.languageCode
                    val params = JSONObject()
                        .put("lang", lang)
                        .put("id", tunnelId)
                        .put("isGetHtml", displayAllOption)
                    // The coroutine ends as soon as the thread starts, so MultiCallback 13 can run
                    // before the toll request has finished.
                    Thread(ActionRunnable(activity, params, tunnelId, callback)).start()
                }
                .invokeOnCompletion { MultiCallback(13, host, this).invoke(it) }
            }
        }
    }
}
