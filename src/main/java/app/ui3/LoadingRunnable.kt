/*
 * Runnable with two modes chosen by its constructor. With a LoadingDialog, it does something only
 * while the dialog is still showing. It shows a toast when a PT database download is in progress
 * and the settings page is the current view, then hides the dialog, and if flag is set it shows a
 * timeout dialog with a confirm button. With a NewWebView, flag true brings the web view to the
 * front on a transparent background, and false brings the loading view forward instead.
 */
package app.ui3

import android.graphics.Color
import android.widget.Toast
import app.ui4.NewWebView
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

class LoadingRunnable private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val owner: Any
) : Runnable {

    /**
     * Each public constructor fixes kind, so the cast in run always matches the owner type that
     * was passed in.
     */
    constructor(owner: LoadingDialog, flag: Boolean) : this(0, flag, owner)

    constructor(flag: Boolean, owner: NewWebView) : this(1, flag, owner)

    override fun run() {
        when (kind) {
            0 -> {
                val ld = owner as LoadingDialog
                UiHelper.logDebug("START LOADING BBB AT " + System.currentTimeMillis())
                // A dialog that was already hidden makes this run a no-op, so neither the toast
                // nor the timeout dialog appears.
                if (ld.isShowing) {
                    val activity = ld.activity as MainActivity
                    if (activity.isPtDbDownloading()) {
                        val ptGrp = activity.getCurrentView()
                        val currentPtGrp = activity.getSettingsPage().getRootView()
                        // The toast appears only when the settings page's root view is the one
                        // currently on screen.
                        if (ptGrp == currentPtGrp) {
                            Toast.makeText(
                                activity,
                                R.string.setting_other_pt_db_download_failed,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    ld.hideDialog()
                    // flag comes from the caller and decides whether the hide is followed by a
                    // timeout dialog.
                    if (flag) {
                        val dialog = GeneralDialog(activity)
                        val title = activity.getString(R.string.general_timeout)
                        val confirm = activity.getString(R.string.general_confirm)
                        val built = dialog.buildDialog(
                            -1,
                            title,
                            -1,
                            confirm
                        )
                        built.show()
                    }
                }
            }
            else -> {
                val mw = owner as NewWebView
                if (flag) {
                    var v = mw.webLayout.newWebViewWebView
                    v.bringToFront()
                    v.setBackgroundColor(Color.TRANSPARENT)
                } else {
                    var v = mw.webLayout.loadingView
                    v.bringToFront()
                }
            }
        }
    }
}
