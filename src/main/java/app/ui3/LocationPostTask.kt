package app.ui3

import app.net.ApiCaller
import com.galbefen.Main
import org.json.JSONObject

/**
 * Looks up the place at a point ("getPoiByLoc") off the UI thread. kind 0 fills the long-press
 * dialog's address, kind 1 names the current location chosen as destination.
 */
class LocationPostTask(
    private val dialog: LongPressDialog,
    private val request: JSONObject,
    private val kind: Int
) : Runnable {
    override fun run() {
        val callback = LocationLookupCallback(dialog, if (kind == 1) 0 else 2)
        ApiCaller.sendRequest(dialog.activity, Main.apiServerUrl, "getPoiByLoc", request, callback)
    }
}
