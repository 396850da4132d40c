/*
 * Handles a click in one of two ways: type 0 calls the activity's mapCacheB, and any other type
 * opens a taxi information web page outside the app.
 */
package app.listener

import android.view.View
import app.util2.UiHelper
import com.galbefen.Main

class ClickHandler(val view: XbiTaxiView, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> view.activity.mapCacheB()
            else -> {
                // The lowercased Main.languageCode becomes a path segment of the page address, so
                // the page follows the app's language setting.
                val langCode = Main.languageCode.lowercase()
                val url = "https://www.td.gov.hk/$langCode/transport_in_hong_kong/public_transport/taxi/tfli2024/index.html"
                UiHelper.openUrlExternally(view.activity, url)
            }
        }
    }
}
