/*
 * Click listener for an exit's toll info. Types 0 and 1 clear a shared toll string and build a
 * request with the language, tunnel id and isGetHtml flag. They run ActionRunnable on a new thread
 * and hand it a TollDialogLambda of the same type, which reads that cleared field when invoked.
 * Type 0 pairs with HtmlLoader, and type 1 with TunnelTollStore and a different ActionRunnable
 * constructor. Any other type needs no request and shows the exit's own tolls in a dialog at once.
 */
package app.ui4

import android.view.View
import app.toll.TunnelTollStore
import app.marker.HtmlLoader
import app.model2.ExitInfo
import app.time.TimeFormatter
import app.tunnel.ActionRunnable
import webdialog.GeneralWebViewDialog
import com.galbefen.Main
import org.json.JSONObject

class TollInfoClickListener(
    val binder: RouteSearchItemBinder,
    val data: ExitInfo,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val activity = binder.activity
                val id = data.chtId

                val tollDialogLambda = TollDialogLambda(binder, data, 0)

                // Cleared before the thread starts, so the dialog callback later sees either
                // nothing or a value stored after this click, never one left from an earlier
                // tunnel.
                HtmlLoader.crossHarbourTunnelToll = ""
                // The Boolean Main.isGetHtml is sent as "Y" or "N".
                val isGetHtml = if (Main.isGetHtml) "Y" else "N"
                val jsonObject =
                        JSONObject()
                                .put("lang", Main.languageCode)
                                .put("id", id)
                                .put("isGetHtml", isGetHtml)
                // The request runs off the UI thread on its own Thread; the dialog callback is
                // passed along with the id and request body.
                val th = Thread(ActionRunnable(4, activity, jsonObject, id, tollDialogLambda))
                th.start()
            }
            1 -> {
                val activity = binder.activity
                val id = data.chtId

                val tollDialogLambda = TollDialogLambda(binder, data, 1)

                TunnelTollStore.crossHarbourTunnelToll = ""
                val isGetHtml = if (Main.isGetHtml) "Y" else "N"
                val jsonObject =
                        JSONObject()
                                .put("lang", Main.languageCode)
                                .put("id", id)
                                .put("isGetHtml", isGetHtml)
                val th = Thread(ActionRunnable(activity, jsonObject, id, tollDialogLambda))
                th.start()
            }
            else -> {
                // Shows data.tolls under the key TOLLS with an empty id, using only values already
                // on the ExitInfo.
                val dialog = GeneralWebViewDialog(binder.activity)
                val chtName = data.chtName
                val timeString = TimeFormatter.currentTimeString(false)
                val tunnelEta = data.tunnelEta
                val tolls = data.tolls
                GeneralWebViewDialog.createDialog(
                        dialog,
                        chtName,
                        "TOLLS",
                        timeString,
                        tunnelEta,
                        "",
                        tolls
                ).show()
            }
        }
    }
}
