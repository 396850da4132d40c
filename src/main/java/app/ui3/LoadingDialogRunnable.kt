/*
 * Builds and shows a non-cancelable progress dialog for a LoadingDialog owner, at most once while
 * the owner's shown flag stays set. It then posts LoadingRunnable after delayMillis. Nothing is
 * built unless MainActivity.oblaLioOnOff is true. The owner's dialog and its two view fields are
 * filled here, so code reading them must run after this.
 */
package app.ui3

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.Helpers
import app.util2.UiHelper
import app.analytics.AnalyticsTracker
import util.ViewFinder

class LoadingDialogRunnable(
    val owner: LoadingDialog,
    val message: String,
    val cancelable: Boolean,
    val delayMillis: Long
) : Runnable {
    override fun run() {
        val b = owner
        // Crash custom keys are set only when oblaLioOnOff is on; CrashKeysLambda gets kind 0, the
        // owner, the message and cancelable.
        if (MainActivity.oblaLioOnOff) {
            val activity = b.activity
            val msg2 = message
            val c2 = cancelable
            AnalyticsTracker.setCustomKeys(AnalyticsTracker.getInstance(), CrashKeysLambda(0, b, msg2, c2))
        }
if (b.shown || !MainActivity.oblaLioOnOff) {
    return
}
val mActivityRef = b.activity
val beginTime = System.currentTimeMillis()
// The activity reference must be non-null, or the !! throws here. The Dialog is stored on the
// owner before setup, so every later step reaches it through the owner.
val dialog = Dialog(mActivityRef!!)
b.dialog = dialog
dialog.requestWindowFeature(1)
val systemService = mActivityRef.getSystemService("layout_inflater") as LayoutInflater
val root = systemService.inflate(R.layout.progress_dialog_layout, null as ViewGroup?, false)
// The inflated layout must contain all of these children
if (ViewFinder.findChildView(root, R.id.progress_dialog_layout_loading_content_view) as LinearLayout? == null) {
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress_dialog_layout_loading_content_view))
}
val layout = root as LinearLayout

if (ViewFinder.findChildView(root, R.id.progress_dialog_layout_loadingtv) as TextView? == null) {
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress_dialog_layout_loadingtv))
}

if (ViewFinder.findChildView(root, R.id.search_result_item_p2p_progress_bar) as ProgressBar? == null) {
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.search_result_item_p2p_progress_bar))
}

b.dialog.setContentView(layout)
b.progressDialogLayoutLoadingTv = b.dialog.findViewById<TextView>(R.id.progress_dialog_layout_loadingtv)!!
b.progressDialogLayoutLoadingView = b.dialog.findViewById<LinearLayout>(R.id.progress_dialog_layout_loading_view)!!
// The dialog is always non-cancelable here; cancelable is only passed on to LoadingRunnable at the
// end.
b.dialog.setCancelable(false)
b.dialog.setCanceledOnTouchOutside(false)
Helpers.setDialogBackground(b.dialog, android.R.color.transparent)

val msg2 = message
b.progressDialogLayoutLoadingTv.setText(msg2)
val c2 = cancelable
// If the activity is finishing, it returns before showing, so shown stays false and no
// LoadingRunnable is posted.
if (mActivityRef.isFinishing) {
    return
}
if (!mActivityRef.isFinishing) {
    // An exception from show() is swallowed, and shown is still set to true below.
    try {
        b.dialog.show()
    } catch (e: Exception) {
    }
}
b.shown = true
UiHelper.logDebug("START LOADING AAA AT " + System.currentTimeMillis())
// For delayMillis = 500, LoadingRunnable runs on the owner's handler about 500 ms after show.
b.handler.postDelayed(LoadingRunnable(b, c2), delayMillis)

UiHelper.applyTextStyleDefaults(b.progressDialogLayoutLoadingTv, R.dimen.font_size_little_large, 2, mActivityRef)
b.progressDialogLayoutLoadingView.setBackgroundColor(UiHelper.getColorResource(mActivityRef, 51))
    }
}
