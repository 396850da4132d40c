/*
 * Sends a route API request in two steps: code 0 starts a new thread running a code-1 copy of this
 * task and records that thread in the panel's alternativeItems. Code 1 sends the request with a
 * code-8 callback and stores the returned handle in apiRequestList. The API name is read from its
 * Ref at send time.
 */
package app.routesearch

import app.net.ApiCaller
import app.transport.CallbackLambda
import com.galbefen.Main
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class RouteApiTask(val panel: RouteSearchPanel,
                   val apiName: Ref.ObjectRef<String>,
                   val inputParameterObject: JSONObject,
                   val routes: ArrayList<Any>,
                   val type: Int) : Runnable {
    override fun run() {
        if (this.type == 0) {
            val requestThread = Thread(RouteApiTask(panel, apiName, inputParameterObject, routes, 1))
            this.panel.alternativeItems.add(requestThread)
            requestThread.start()
        } else {
            val searchPanel = this.panel
            val callback = CallbackLambda(searchPanel, inputParameterObject, routes, 8)
            searchPanel.apiRequestList.add(ApiCaller.sendRequest(searchPanel.activity, Main.hkeServerUrl, apiName.element, inputParameterObject, callback))
        }
    }
}
