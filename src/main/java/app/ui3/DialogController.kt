/*
 * Manages the state of a message or progress Dialog on MainActivity. showMessage hands the text to
 * a TaskRunnable2 on the UI thread. close dismisses the dialog, marks it as not showing, and
 * cancels everything queued on the main-thread handler. The two modes differ only in when
 * dismissal is attempted and which exceptions are caught.
 */
package app.ui3

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui2.TaskRunnable2
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity

class DialogController(val context: MainActivity,val mode:Int) {
    val activity:MainActivity = context
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val handler:Handler = Handler(Looper.getMainLooper())
    var statusText:String = ""
    var dialog:Dialog?=null
    var showing:Boolean = false
    lateinit var container:LinearLayout
    lateinit var progressBar:ProgressBar
    lateinit var icon:ImageView
    lateinit var titleView: TextView
    lateinit var messageLayout:LinearLayout
    lateinit var messageView:TextView
    lateinit var buttonView:TextView
    lateinit var subtitleView: TextView
    fun close() {
        when(mode) {
            0 -> {
                // In mode 0, the dialog is dismissed only when it is showing and Main.flagU0 is
                // true. The state reset below runs either way. An IllegalArgumentException from
                // dismiss is logged instead of propagating.
                if (dialog?.isShowing == true) try {
                    if (Main.flagU0) {
                        dialog!!.dismiss()
                    }
                }catch (e:IllegalArgumentException){
                    UiHelper.logDebug("close Dialog error: $e")
                }
                statusText = "---"
                // A null token removes every pending callback and message on this handler, so
                // nothing queued before close runs afterwards.
                handler.removeCallbacksAndMessages(null)
                showing = false
            }
            else -> {
                // Dismissal is skipped when the activity is finishing or destroyed. Any exception
                // from dismiss is ignored, and the reset still runs.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    if (dialog?.isShowing == true) try {
                        dialog!!.dismiss()
                    }catch (e:Exception){

                    }
                }
                statusText = "---"
                handler.removeCallbacksAndMessages(null)
                showing = false
            }
        }
    }

    fun showMessage(msg:String){
        activity.runOnUiThread(TaskRunnable2(26,this@DialogController,msg))
    }
}
