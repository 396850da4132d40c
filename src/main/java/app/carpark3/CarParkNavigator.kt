/*
 * Opens a car park's detail screen. The Main.useCarParkWebView flag chooses between a web
 * controller and a native details view. Each is created lazily on the activity and then reused.
 */
package app.carpark3

import app.carpark2.model.MarkerInfo
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.view.webview.CarParkWebController
import org.json.JSONException

object CarParkNavigator {
    @JvmStatic
    @Throws(JSONException::class)
    fun openCarParkDetail(context: MainActivity, currentView: String, carPark: MarkerInfo) {
        if (Main.useCarParkWebView) {
            // Created only on first use; later calls reuse the same controller stored on the
            // activity.
            if (!context.isCarParkWebControllerInitialized()) {
                context.carParkWebController = CarParkWebController(context)
            }
            context.carParkWebController.loadCarPark(currentView, true, carPark.parkId)
            context.showContentView(context.carParkWebController.getBaseWebView(), "CarparkWebView", "", true)
        } else {
            if (!context.isCarParkDetailsViewInitialized()) {
                context.carParkDetailsView = CarparkDetailsView(context)
            }
            UiHelper.log("[getcarparkdetail3] click car park type: " + carPark.carparkType + "}")
            // carparkType is passed by name, so it binds to that parameter regardless of its
            // position.
            context.carParkDetailsView.showCarPark(
                carPark.parkId,
                carPark.name,
                carPark.address,
                carPark.district,
                carPark.latitude,
                carPark.longitude,
                currentView,
                carParkType = carPark.carparkType
            )
            // The view is opened after showCarPark has filled it with this car park's data.
            MainActivity.openView(context, context.carParkDetailsView.getCarparkView())
        }
    }
}
