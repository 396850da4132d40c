/*
 * Handles clicks on drive-route search rows whose items are ExitInfo. Modes 0 and 1 clear a shared
 * result store, build a JSON request from the app language, the item's id and the HTML flag, and
 * start an ActionRunnable on a new thread with a TollDialogAction for the same position and mode.
 * Any other mode opens a web-view dialog at once with the item's name, tunnel ETA and tolls.
 */
package app.ui2

import android.view.View
import com.galbefen.Main
import org.json.JSONObject
import webdialog.GeneralWebViewDialog
import app.tunnel.ActionRunnable
import app.marker.HtmlLoader
import app.toll.TunnelTollStore
import app.time.TimeFormatter
import app.model2.ExitInfo

// mode selects the action: 0 and 1 load the item's details in the background, anything else opens the tolls dialog
class RouteItemClickListener(private val adapter: RouteSearchDriveAdapter, private val position: Int, private val mode: Int): View.OnClickListener {

    override fun onClick(v: View?) {

        when (mode) {
            0 -> {
                val activity = adapter.context
                // The cast throws ClassCastException if the item at this position is not an
                // ExitInfo.
                val textToTranslate : String = (adapter.items[position] as ExitInfo).chtId
                val callback2 = TollDialogAction(adapter, position, 0)
                // Clearing the store before the thread starts means it holds nothing from an
                // earlier request while this one runs.
                HtmlLoader.lastHtml = ""
                val isGetHtml = (if (Main.htmlEnabled) "Y" else "N")
                val json = JSONObject().put("lang", Main.languageCode).put("id", textToTranslate).put("isGetHtml", isGetHtml)
                // Mode 0 passes 4 as the first argument; mode 1 uses the constructor without it,
                // with the same JSON.
                val tunnel5 = Thread(ActionRunnable(4, activity, json, textToTranslate, callback2))
                tunnel5.start()
            }
            1 -> {
                val activity = adapter.context
                val textToTranslate : String = (adapter.items[position] as ExitInfo).chtId
                val callback5 = TollDialogAction(adapter, position, 1)
                TunnelTollStore.lastValue = ""
                val isGetHtml = (if (Main.htmlEnabled) "Y" else "N")
                val json = JSONObject().put("lang", Main.languageCode).put("id", textToTranslate).put("isGetHtml", isGetHtml)
                val tunnel5 = Thread(ActionRunnable(activity, json, textToTranslate, callback5))
                tunnel5.start()
            }
            else -> {
                val dialog = GeneralWebViewDialog(adapter.context)
                val titleString = (adapter.items[position] as ExitInfo).chtName
                val timeFormat = TimeFormatter.format(false)
                // The "TOLLS" dialog gets a null argument and the item's own data, so no
                // background request is made.
                dialog.createDialog(titleString,"TOLLS", timeFormat, (adapter.items[position] as ExitInfo).tunnelEta, null, (adapter.items[position] as ExitInfo).tolls).show()
            }
        }
    }

}
