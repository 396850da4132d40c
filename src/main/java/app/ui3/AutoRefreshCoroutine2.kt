/*
 * Starts a background ActionRunnable for the controller's tunnel, passing a JSON request built
 * from the language code, the tunnel id and an isGetHtml flag. It then closes the activity's
 * dialog controller without waiting for that thread.
 */
package app.ui3

import androidx.lifecycle.JobLambda
import app.marker.HtmlLoader
import app.tunnel.ActionRunnable
import com.galbefen.Main
import org.json.JSONObject

class AutoRefreshCoroutine2(private val controller: GeneralRecyclerDialog) {
    fun run(){
        val tunnelId = controller.tunnelId
        // Reset on the calling thread before the request thread is created.
        HtmlLoader.lastHtml = ""
        val actionJson = JSONObject()
            .put("lang", Main.languageCode)
            .put("id", tunnelId)
            .put("isGetHtml", if (Main.flagY4) "Y" else "N")
        Thread(
            ActionRunnable(
                4,
                controller.context,
                actionJson,
                tunnelId,
                JobLambda(14, controller)
            )
        ).start()
        // Runs straight after start(), so the dialog closes while the request may still be in
        // progress.
        controller.context.dialogController.close()
    }
}
