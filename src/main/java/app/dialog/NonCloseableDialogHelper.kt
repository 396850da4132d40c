/*
 * Builds a title-less dialog from the general non-closeable layout that fills the screen width and
 * ignores taps outside it, with no close button or dismiss listener wired here. setUpDialog must
 * run first, since addContent reads the lateinit dialog. showOnUiThread hands this helper to a
 * TaskRunnable posted to the activity's UI thread.
 */
package app.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import app.tasks3.TaskRunnable
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.UiHelper

class NonCloseableDialogHelper(context: MainActivity) {
    public val activity: MainActivity
    lateinit var dialog: Dialog

    init {
        this.activity = context
    }

    fun addContent(view: ConstraintLayout) {
        val container = dialog.findViewById<ConstraintLayout>(R.id.general_dialog_container)!!
        container.addView(view)
    }

    fun setUpDialog() {
        UiHelper.getMainTheme(Main.currentTheme, Main.currentMode)
        val layout = activity.layoutInflater.inflate(R.layout.general_non_closeable_dialog, null) as ConstraintLayout
        dialog = Dialog(activity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)

        val container = layout.findViewById<ConstraintLayout>(R.id.general_dialog_container)!!
        container.setBackgroundTintList(ColorStateList.valueOf(UiHelper.getColorResource(activity, 3)))

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Outside taps do not cancel the dialog, but the back key still can, since setCancelable
        // is left at its default.
        dialog.setCanceledOnTouchOutside(false)
    }

    public fun showOnUiThread() {
        activity.runOnUiThread(TaskRunnable(7, this))
    }

    companion object
}
