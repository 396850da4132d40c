package app.ui3

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * Bookmark edit dialog state. Mode 1 skips the layout inflater and the
 * theme colour setup.
 */
class BookmarkDialog2 {
    val activity: MainActivity

    val density: Float

    /**
     * data, dialog, editBookmarkDialogEditFieldView, editBookmarkDialogBar2 and editBookmarkDialogNameField must be set before dismiss or
     * setEditMode. Otherwise they throw UninitializedPropertyAccessException.
     */
    lateinit var data: Any

    lateinit var dialog: Dialog

    lateinit var editBookmarkDialogEditFieldView: LinearLayout

    var icon: ImageView? = null

    lateinit var inflater: LayoutInflater

    lateinit var editBookmarkDialogBar2: LinearLayout

    var titleView: TextView? = null

    var dateLayout: LinearLayout? = null

    var monthView: TextView? = null

    var yearLayout: LinearLayout? = null

    var hourView: TextView? = null

    var minuteView: TextView? = null

    var nameView: TextView? = null

    lateinit var editBookmarkDialogNameField: View

    var text: String

    /** The bookmark's type ("LOCATION", "ROUTE", ...) and the edit dialog's other views. */
    var type: String = ""
    lateinit var editBookmarkDialogClose: TextView
    lateinit var editBookmarkDialogCloseImg: ImageView
    lateinit var editBookmarkDialogTitle: TextView
    lateinit var editBookmarkDialogSave: TextView
    lateinit var editBookmarkDialogDelete: TextView
    lateinit var editBookmarkDialogToHome: TextView
    lateinit var editBookmarkDialogContentView: LinearLayout
    lateinit var editBookmarkDialogNameView: LinearLayout

    /**
     * Mode 1 leaves inflater unset and skips UiHelper.themeColors. Code that needs the inflater
     * must not use a mode 1 instance.
     */
    constructor(activity: MainActivity, mode: Int) {
        when (mode) {
            1 -> {
                this.activity = activity
                this.text = ""
                this.density = activity.getResources().getDisplayMetrics().density
            }
            else -> {
                this.activity = activity
                this.inflater = LayoutInflater.from(activity)
                this.density = activity.getResources().getDisplayMetrics().density
                UiHelper.themeColors(Main.currentTheme, Main.currentMode)
                this.text = ""
            }
        }
    }

    fun dismiss() {
        this.dialog.dismiss()
    }

    /**
     * Passing true needs data to be a JSONObject with "CHANGED_NAME" and editBookmarkDialogNameField to be an
     * EditText. Passing false touches only the two layouts.
     */
    fun setEditMode(mode: Boolean) {
        if (mode) {
            editBookmarkDialogEditFieldView.setVisibility(View.VISIBLE)
            editBookmarkDialogBar2.setVisibility(View.VISIBLE)
            (editBookmarkDialogNameField as EditText).setText(
                (data as JSONObject).getString("CHANGED_NAME")
            )
        } else {
            editBookmarkDialogEditFieldView.setVisibility(View.GONE)
            editBookmarkDialogBar2.setVisibility(View.GONE)
        }
    }

    // region the two-button dialog's "don't show again" box (ShowTwoButtonDialogTask)
    var noShowCheckBox: android.widget.CheckBox? = null
    // endregion
}
