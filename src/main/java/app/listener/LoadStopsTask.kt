/*
 * When run, sends params to Main.hkeServerUrl: type 0 requests getCptTaxiStop and hands the reply
 * to a TaxiStopLoader, and any other type requests getNearbyStop2 and hands it to an
 * MtrStopLoader.
 */
package app.listener

import app.net.ApiCaller
import com.galbefen.Main
import org.json.JSONObject

class LoadStopsTask(val view: XbiTaxiView, val params: JSONObject, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> ApiCaller.sendRequest(view.activity, Main.hkeServerUrl, "getCptTaxiStop", params, TaxiStopLoader(view))
            else -> ApiCaller.sendRequest(view.activity, Main.hkeServerUrl, "getNearbyStop2", params, MtrStopLoader(view))
        }
    }
}
