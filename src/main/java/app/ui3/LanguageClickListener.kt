/*
 * Handles taps in a TunnelDialog. Kind 0 only dismisses it. Every other kind shows a loading
 * dialog, stores a code in Main.driveTunnel, switches the route list panel to search mode 'T',
 * starts a route search with the arguments false and 3, and then dismisses. The three search kinds
 * differ only in the code they store.
 */
package app.ui3

import android.view.View
import app.binding.TunnelDialog
import app.routesearch.RouteSearchPanel
import app.util2.Helpers
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class LanguageClickListener(
    private val owner: TunnelDialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner.dismiss()
            }
            1 -> {
                // If owner.activity is not a MainActivity, this cast throws before any loading
                // dialog or shared state is touched.
                var a = owner.activity as MainActivity

                Helpers.showLoadingDialog(a, R.string.general_loading, "context.getString(R.string.general_loading)", a.loadingDialog, true)
                // Main.driveTunnel is assigned before startRouteSearch is called, so the new code
                // is already in place when the search starts.
                Main.driveTunnel = "wht"
                val a2 = owner.activity as MainActivity
                a2.routeListPanel().searchMode = 'T'
                RouteSearchPanel.startRouteSearch(a2.routeListPanel(), false, 3)
                // Dismissal comes last, after the loading dialog is up and the search has started.
                owner.dismiss()
            }
            2 -> {
                var a = owner.activity as MainActivity

                Helpers.showLoadingDialog(a, R.string.general_loading, "context.getString(R.string.general_loading)", a.loadingDialog, true)
                Main.driveTunnel = "cht"
                val a2 = owner.activity as MainActivity
                a2.routeListPanel().searchMode = 'T'
                RouteSearchPanel.startRouteSearch(a2.routeListPanel(), false, 3)
                owner.dismiss()
            }
            else -> {
                var a = owner.activity as MainActivity

                Helpers.showLoadingDialog(a, R.string.general_loading, "context.getString(R.string.general_loading)", a.loadingDialog, true)
                Main.driveTunnel = "eht"
                val a2 = owner.activity as MainActivity
                a2.routeListPanel().searchMode = 'T'
                RouteSearchPanel.startRouteSearch(a2.routeListPanel(), false, 3)
                owner.dismiss()
            }
        }
    }
}
