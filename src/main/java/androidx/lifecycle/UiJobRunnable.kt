package androidx.lifecycle

import app.ui4.ExpandViewController
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import app.binding.WaitingTimeDialog
import app.ui3.BookmarkDialog
import app.listener.XbiWebViewHandler
import app.transport.NearbyRouteController
import app.transport.TransportInfoView
import app.ui3.LongPressDialog
import app.ui3.SimpleSearchDialog
import com.galbefen.MainActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

/**
 * Runs one of several small UI jobs chosen by kind, each acting on target. A target of the wrong
 * type for the case throws ClassCastException.
 */
class UiJobRunnable(
    @JvmField val kind: Int
    ,@JvmField val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // The web page asked for the car parks of the control point.
            13 -> (target as XbiWebViewHandler).context.let { activity ->
                val fromView = "xbiControlPointCarparkListView"
                if (!activity.isNearbyCarParkViewInitialized()) activity.nearbyCarParkView.setup(fromView)
                activity.nearbyCarParkView.fromView = fromView
                MainActivity.showContentView(activity, activity.nearbyCarParkView.createLayout())
                activity.nearbyCarParkView.refresh()
            }
            // Loading text while the nearby list is rebuilt.
            15 -> (target as NearbyRouteController).showNearbyStatus()
            // The nearby list was rebuilt while on screen: the page's expand slot, which holds it, is shown.
            17 -> (target as ExpandViewController).showExpandView()
            // The bus menu's seventh tab swaps the summary for the route list.
            16 -> (target as TransportInfoView).setListVisibility(true)
            // Street view of the long-pressed point, opened off the UI thread.
            19 -> (target as LongPressDialog).let { dialog ->
                val lat = dialog.data.getDouble("LAT")
                val lon = dialog.data.getDouble("LON")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=$lat,$lon"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    dialog.activity.startActivity(intent)
                } catch (ignored: Exception) {
                    // No app handles street view.
                }
            }
            // The keyboard opens on the search field once the dialog has settled.
            23 -> (target as SimpleSearchDialog).let { dialog ->
                dialog.searchField.requestFocus()
                val imm = dialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(dialog.searchField, InputMethodManager.SHOW_IMPLICIT)
            }
            // The filled legend replaces the loading dialog.
            24 -> (target as WaitingTimeDialog).let { holder ->
                val activity = holder.activity as MainActivity
                activity.loadingContainer.hideDialog()
                (holder.dialog as Dialog).show()
            }
            // The filled waiting-time dialog is shown once its content is in place.
            25 -> (target as BookmarkDialog).dialog.show()
            // Playback is not allowed here: the player is paused as soon as it starts.
            26 -> (target as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks).getInstance().pause()
            else -> throw IllegalArgumentException("UiJobRunnable: no case $kind")
        }
    }
}
