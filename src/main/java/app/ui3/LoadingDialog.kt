package app.ui3

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity

/**
 * The main screen's loading spinner with a message. It closes itself after the connection
 * timeout and then, when asked to, says the request timed out (LoadingRunnable).
 */
class LoadingDialog(val activity: MainActivity) {
    lateinit var dialog: Dialog
    lateinit var progressDialogLayoutLoadingTv: TextView
    lateinit var progressDialogLayoutLoadingView: LinearLayout
    var shown = false
    val handler = Handler(Looper.getMainLooper())

    val isShowing: Boolean get() = shown && this::dialog.isInitialized && dialog.isShowing
    val isActive: Boolean get() = shown

    /** Shows the message (built on the main thread); timeoutNotice asks for the timeout message. */
    fun show(message: String, timeoutNotice: Boolean = false) {
        handler.post(LoadingDialogRunnable(this, message, timeoutNotice, Main.connectTimeoutMillis.toLong()))
    }
    fun showCustomLoading(message: String, timeoutNotice: Boolean) = show(message, timeoutNotice)

    fun hideDialog() {
        handler.removeCallbacksAndMessages(null)
        if (this::dialog.isInitialized && dialog.isShowing) {
            try { dialog.dismiss() } catch (e: IllegalArgumentException) { }
        }
        shown = false
    }
    fun dismiss() = hideDialog()
    fun hide() = hideDialog()
    fun close() = hideDialog()
    /** The page the spinner stood over is ready: it goes. */
    fun refresh() = hideDialog()

    companion object {
        @JvmStatic fun show(dialog: LoadingDialog, message: String, timeoutNotice: Boolean) = dialog.show(message, timeoutNotice)
        /** Shows the message, or hides the spinner when show is false. */
        @JvmStatic fun showMessage(dialog: LoadingDialog, message: String, show: Boolean) {
            if (show) dialog.show(message) else dialog.hideDialog()
        }
    }
}
