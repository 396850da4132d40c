/*
 * Starts a background request for the host dialog. It clears HtmlLoader.lastHtml, builds JSON
 * holding the language, the tunnel id and a Y/N HTML flag, and runs an ActionRunnable of kind 4 on
 * a new thread.
 */
package app.ui3

import webdialog.GeneralWebViewDialog
import app.marker.HtmlLoader
import app.tunnel.ActionRunnable
import com.galbefen.Main
import org.json.JSONObject

class AutoRefreshTask(val host: GeneralWebViewDialog) {
    fun run() {
        val finalActivity = host.context
        val idorg = host.tunnelId
        val myWebHandler = TollSettingLambda(host, 0)

        HtmlLoader.lastHtml = ""
        val YN = if (Main.isGetHtml) "Y" else "N"
        val data: JSONObject = JSONObject().put("lang", Main.languageCode)
            .put("id", idorg).put("isGetHtml", YN)

        val runner = ActionRunnable(
            4,
            finalActivity, data, idorg, myWebHandler
        )
        val t = Thread(runner)
        t.start()
    }
}
