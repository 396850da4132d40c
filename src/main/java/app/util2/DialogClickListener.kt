/*
 * Handles a dialog click by branching on kind and casting obj to what that branch needs: a
 * MainActivity for kinds 0 to 3, and a DateTimeSelector for any other kind. A mismatched obj
 * throws ClassCastException at the cast.
 */
package app.util2

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.galbefen.Main
import com.galbefen.MainActivity
import app.ui3.DateTimeSelector

class DialogClickListener(
        val kind: Int,
        val obj: Any
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, whichButton: Int) {
        when (kind) {
            0-> {
                val activity = obj as MainActivity
                val url = "https://www.ntctn.hk/" + Main.languageCode + "/app-way-finding"
                // The whole address is lowercased, so the inserted language code ends up lowercase
                // as well.
                UiHelper.openUrlExternally(activity, url.lowercase())
                UiHelper.recordAction("SC_CYCLE_ROUTE_SEARCH")
            }
            1 ->{
                val activity = obj as MainActivity
                activity.finish()
            }
            2 -> {
                val activity = obj as MainActivity
                //Open App Setting
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:" + activity.packageName)
                intent.data = uri
                activity.startActivity(intent)
            }
            3 -> {
                val activity = obj as MainActivity
                // di is asserted non-null here. Task 13 is posted to the main looper rather than
                // run inline, so it runs after this click handler returns.
                di!!.cancel()
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.post(MainActivityTask(activity,13))
            }
            else -> {
                val selector = obj as DateTimeSelector
                // The pressed index is stored as text (whichButton 2 becomes "2"), and then the
                // week label is redrawn.
                selector.activity.nearbyOnStreetParkingVanEnable = whichButton.toString()
                selector.updateWeekLabel()
            }
        }
    }

}
