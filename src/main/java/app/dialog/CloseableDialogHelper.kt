/*
 * Builds a title-less dialog from the general closeable layout and passes this helper to the close
 * button's ClickListener and to the DismissListener. Callers then add a view into its container
 * and show it. setUpDialog must run before addContent or show, because both read the lateinit
 * dialog and would throw while it is unassigned.
 */
package app.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.carpark3.ClickListener
import app.clicks.DismissListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.Helpers
import app.util2.UiHelper

class CloseableDialogHelper(context: MainActivity) {
    public val activity: MainActivity
    /**
     * Assigned only by setUpDialog, and each call replaces it with a new Dialog.
     */
    lateinit var dialog: Dialog

    /**
     * Set to true by show; nothing in this class sets it back to false.
     */
    public var shown: Boolean = false

    init {
        this.activity = context
    }

    fun addContent(view: LinearLayout) {
        // The container is looked up through the dialog, so it is found only after setUpDialog has
        // set the content view.
        val container: ConstraintLayout = dialog.findViewById<ConstraintLayout>(R.id.general_dialog_container)!!
        container.addView(view)
    }

    fun setUpDialog() {
        UiHelper.getMainTheme(Main.currentTheme, Main.currentMode)
        val layout: ConstraintLayout = activity.layoutInflater.inflate(R.layout.general_closeable_dialog, null) as ConstraintLayout
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val close: ImageButton = layout.findViewById<ImageButton>(R.id.general_dialog_close)!!
        close.setOnClickListener(ClickListener(2, this))

        val container: ConstraintLayout = layout.findViewById<ConstraintLayout>(R.id.general_dialog_container)!!
        container.setBackgroundTintList(ColorStateList.valueOf(UiHelper.getColorResource(activity, 73)))

        dialog.setContentView(layout)
        val window: Window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener(DismissListener(12, this))
    }

    fun show() {
        shown = true
        dialog.show()
    }

    companion object
}
