/*
 * Builds dialogs for MainActivity, and the constructor's kind chooses the setup. Kind 1 inflates
 * the waiting-time layout, checks its required views, keeps its root and drops the title bar. Any
 * other kind only keeps an inflater and the density, and applies theme colours. showAddBookmark
 * then inflates the add-bookmark layout into a fresh dialog, binds and styles its views, wires
 * listeners by kind number, shows it and fills in the name from the given JSON. Each path sets
 * only some of the lateinit fields, so reading one that the chosen path left unset throws.
 */
package app.ui3

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import util.ViewFinder
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

/**
 * kind selects the init branch: 1 for the waiting-time dialog, any other value for the bookmark
 * setup. Both branches assign activity and density because they are vals.
 */
class BookmarkDialog(context: MainActivity, kind: Int) {
    val activity: MainActivity
    val density: Float
    lateinit var inflater: LayoutInflater
    /**
     * Starts empty and is replaced by showAddBookmark's t, which decides how the name field is
     * pre-filled.
     */
    lateinit var type: String
    lateinit var data: JSONObject
    lateinit var dialog: Dialog
    lateinit var closeImage: ImageView
    lateinit var nameField: EditText
    lateinit var closeSection: LinearLayout
    lateinit var pendingText: String
    lateinit var nameView: LinearLayout
    lateinit var contentView: LinearLayout
    lateinit var saveButton: TextView
    lateinit var titleView: TextView
    lateinit var closeButton: TextView
    /* Constructeurs */

    init {
        when (kind) {
            1 -> {
                this.activity = context
                // This is a local inflater, not the field, so on this branch the inflater field
                // stays unset. showAddBookmark reads that field, so it needs an instance built
                // with another kind.
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                this.density = context.getResources().getDisplayMetrics().density
                this.type = ""
                this.dialog = Dialog(context)
                val view = inflater.inflate(R.layout.xbi_waiting_time_dialog_new2, null, false)
                // Fail fast when the layout lacks a required view
                val missingId = intArrayOf(
                    R.id.xbi_waiting_time_dialog_new2_cancel_button,
                    R.id.xbi_waiting_time_dialog_new2_cancel_button_img,
                    R.id.xbi_waiting_time_dialog_new2_content,
                    R.id.xbi_waiting_time_dialog_new2_header,
                    R.id.xbi_waiting_time_dialog_new2_row1,
                    R.id.xbi_waiting_time_dialog_new2_row2,
                    R.id.xbi_waiting_time_dialog_new2_status_container,
                    R.id.xbi_waiting_time_dialog_new2_title_tv,
                    R.id.xbi_waiting_time_dialog_remark
                ).firstOrNull { ViewFinder.findChildViewById<View>(view, it) == null }
                // firstOrNull yields the first absent ID in array order, and getResourceName turns
                // it into a readable name for the message.
                if (missingId != null) {
                    throw NullPointerException(
                        "Missing required view with ID: " + view.getResources().getResourceName(missingId)
                    )
                }
                this.closeSection = view as LinearLayout
                // Android requires window features to be requested before any content is added,
                // and none has been added on this branch yet.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            }

            else -> {
                this.activity = context
                this.inflater = LayoutInflater.from(context)
                this.density = context.getResources().getDisplayMetrics().density
                UiHelper.themeColors(Main.currentTheme, Main.currentMode)
                this.type = ""
                this.pendingText = ""
            }
        }
    }

    /* Méthodes */

    fun showAddBookmark( t: String,  d: JSONObject) {
        // Each call replaces data, type and dialog with new objects, so the instance stops holding
        // any earlier dialog.
        this.data = d
        this.type = t
        this.dialog = Dialog(this.activity)
        // The layout is inflated with a null parent, so the root's own width and height attributes
        // are not applied; the window size is set explicitly below.
        val view = inflater.inflate(R.layout.add_bookmark_dialog, null, false)
        // Fail fast when the layout lacks a required view
        val missingId = intArrayOf(
            R.id.add_bookmark_dialog_bar,
            R.id.add_bookmark_dialog_bar2,
            R.id.add_bookmark_dialog_close,
            R.id.add_bookmark_dialog_close_img,
            R.id.add_bookmark_dialog_close_section,
            R.id.add_bookmark_dialog_close_view,
            R.id.add_bookmark_dialog_content_view,
            R.id.add_bookmark_dialog_name_field,
            R.id.add_bookmark_dialog_name_view,
            R.id.add_bookmark_dialog_save,
            R.id.add_bookmark_dialog_title
        ).firstOrNull { ViewFinder.findChildViewById<View>(view, it) == null }
        if (missingId != null) {
            throw NullPointerException(
                "Missing required view with ID: " + view.getResources().getResourceName(missingId)
            )
        }
        val root = view as LinearLayout
        val dialog = dialog
        dialog.setContentView(root)
        // These non-null assertions rely on the check above, since every ID looked up here is in
        // that list and the checked tree is now the content.
        this.nameField = dialog.findViewById<EditText>(R.id.add_bookmark_dialog_name_field)!!
        this.closeSection =
            dialog.findViewById<LinearLayout>(R.id.add_bookmark_dialog_close_view)!!
        this.closeImage =
            dialog.findViewById<ImageView>(R.id.add_bookmark_dialog_close_img)!!
        this.closeButton =
            dialog.findViewById<TextView>(R.id.add_bookmark_dialog_close)!!
        this.saveButton =
            dialog.findViewById<TextView>(R.id.add_bookmark_dialog_save)!!
        this.titleView =
            dialog.findViewById<TextView>(R.id.add_bookmark_dialog_title)!!
        this.contentView =
            dialog.findViewById<LinearLayout>(R.id.add_bookmark_dialog_content_view)!!
        this.nameView = dialog.findViewById<LinearLayout>(R.id.add_bookmark_dialog_name_view)!!
        Helpers.setDialogBackground(
            dialog,
            android.R.color.transparent
        )
        // The window takes 90% of the screen's width, its height wraps the content.
        dialog.window!!.setLayout((Main.screenWidth * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Touching outside leaves the dialog open, but the back key still dismisses it because it
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)
        Helpers.setContentDescription(
            activity.getString(R.string.talkback_close),
            activity.getString(R.string.talkback_button),
            this.closeSection
        )
        // The number tells BookmarkDialogClickListener which control was tapped: 0 for the close
        // image, 1 for the close text, 2 for save.
        this.closeImage.setOnClickListener(BookmarkDialogClickListener(this, 0))
        this.closeButton.setOnClickListener(BookmarkDialogClickListener(this, 1))
        this.saveButton.setOnClickListener(BookmarkDialogClickListener(this, 2))
        this.nameField.setLongClickable(false)
        this.nameField.addTextChangedListener(SearchTextWatcher(0, this))
        var title = activity.getString(R.string.general_add_bookmark)
        // The home title is used only when TOHOME exists and equals exactly "Y". A missing key or
        // any other value keeps the plain title.
        if (this.data
                .has("TOHOME") && this.data.getString("TOHOME") == "Y"
        ) {
            title = activity.getString(R.string.general_add_bookmark_home)
        }
        this.titleView.setText(title)
        // getDimension returns pixels, and dividing by density turns them back into dp, which the
        // textSize setter reads as sp. Example: 16dp at density 2.0 is 32px; times fontAdjust 1.25
        // gives 40, and over 2.0 that is 20sp.
        nameField.textSize =
            (activity.getResources().getDimension(R.dimen.font_size_little_large) * Main.fontAdjust) / this.density
        nameField.setTextColor(
            UiHelper.getColorResource(
                activity,
                45
            )
        )
        nameField.setHintTextColor(
            UiHelper.getColorResource(
                activity,
                45
            )
        )
        UiHelper.applyTextStyleDefaults(
            this.titleView,
            R.dimen.font_size_large,
            18,
            this.activity
        )
        UiHelper.applyTextStyleDefaults(
            this.closeButton,
            R.dimen.font_size_little_large,
            2,
            this.activity
        )
        UiHelper.applyTextStyleDefaults(
            this.saveButton,
            R.dimen.font_size_little_large,
            2,
            this.activity
        )
        // The title, content and name areas take background styles 26, 3 and 50. Only the name
        // area passes non-zero extra arguments.
        UiHelper.applyBackgroundStyleOrDefault(
            this.titleView,
            26,
            0,
            0,
            this.activity
        )
        UiHelper.applyBackgroundStyleOrDefault(
            this.contentView,
            3,
            0,
            0,
            this.activity
        )
        UiHelper.applyBackgroundStyleOrDefault(
            this.nameView,
            50,
            50,
            5,
            this.activity
        )

        // The name is filled in after show(), so if DISPLAY_NAME or TITLE is absent, getString
        // throws a JSONException while the dialog is already visible.
        dialog.show()
        UiHelper.logDebug("ADD BOOKMARK DATA =" + d)
        // Only LOCATION and CYCLING_MARKER pre-fill the name. Any other type leaves the field
        // empty for the user to type into.
        if (this.type == "LOCATION") {
            this.nameField.setText(d.getString("DISPLAY_NAME"))
        } else if (this.type == "CYCLING_MARKER") {
            this.nameField.setText(d.getString("TITLE"))
        }
    }

    // Kind 1's waiting-time views and legend, filled by XbiWaitingTimeHandler once the layout is
    // the dialog's content.
    lateinit var xbiWaitingTimeDialogHeader: LinearLayout
    lateinit var xbiWaitingTimeDialogOpeningHourTitleTv: TextView
    lateinit var xbiWaitingTimeDialogCancelButton: LinearLayout
    lateinit var xbiWaitingTimeDialogContainer: LinearLayout
    lateinit var xbiWaitingTimeDialogStatusContainer: LinearLayout
    lateinit var xbiWaitingTimeDialogContentRow1: LinearLayout
    lateinit var xbiWaitingTimeDialogContentRow2: LinearLayout
    lateinit var xbiWaitingTimeDialogContentRemark: TextView
    /** The status swatch colours (normal, busy, very busy). */
    lateinit var row1ItemColor: Array<Int>
    /** The closed and not-available icons. */
    lateinit var row2ItemImg: Array<Drawable>
}
