/*
 * Posts a getBusNewsAvailability2 request with the current language code, routing the reply
 * through a ResponseHandler tied to the owning home view.
 */
package app.home

import app.net.ApiCaller
import webcast.ResponseHandler
import com.galbefen.Main
import org.json.JSONObject

class BusNewsAvailabilityRequest(
    private val owner: HomeView
) {

    fun run() {
        val p = JSONObject().apply { put("lang", Main.languageCode) }
        ApiCaller.sendRequest(owner.activity, Main.hkeServerUrl, "getBusNewsAvailability2", p, ResponseHandler(24, owner))
    }
}
