package app.tasks

import android.widget.LinearLayout
import app.net.ApiCaller
import app.routesearch.RouteSearchP2PDetailPresenter
import app.util2.DispatchLambda
import com.galbefen.Main
import org.json.JSONObject

/**
 * Sends the detail search of the chosen point-to-point journey. The answer (its routes and the
 * CCTV along them) goes to DispatchLambda case 8, which fills the detail and shows the CCTV button
 * in cctvView when there are cameras. kind 20 is this request of the detail page.
 */
class RouteSearchRequestRunnable(
    private val presenter: RouteSearchP2PDetailPresenter,
    private val request: JSONObject,
    private val cctvView: LinearLayout,
    private val kind: Int,
) : Runnable {
    override fun run() {
        ApiCaller.sendRequest(presenter.activity, Main.hkeServerUrl, "getRouteSearchDetail", request, DispatchLambda(8, cctvView, presenter))
    }
}
