/*
 * Builds and wires a custom dialog from an inflated layout, then styles its title, header and
 * message through UiHelper. createDialog has to run first, because it assigns every lateinit view
 * field that applyTextSizes and applyFonts read. It checks the layout, attaches it to the dialog,
 * binds the views, sets text and listeners, and returns the dialog. The two size fields are shared
 * with the styling methods, and a value of zero or less makes those methods use fixed defaults
 * instead.
 */
package app.ui3

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.clicks.DismissListener
import com.galbefen.MainActivity
import com.galbefen.R
import util.ViewFinder
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Reading any lateinit field before createDialog has assigned it throws
 * UninitializedPropertyAccessException.
 */
class GeneralDialogBuilder(val context: MainActivity) {
    lateinit var dialog: Dialog
    lateinit var generalDialogTitle: TextView
    lateinit var generalDialogMessage: TextView
    lateinit var generalDialogContentView: LinearLayout
    lateinit var generalDialogClose: LinearLayout
    lateinit var generalDialogHeader: LinearLayout
    /**
     * Starts at -1, which applyTextSizes treats as unset and replaces with the default of 26.
     */
    var titleSize = -1
    /**
     * Starts at -1, which applyFonts treats as unset, so it uses the font_size_little_large
     * branch.
     */
    var messageSize = -1

    /**
     * Each call replaces the dialog and all bound views, so older references go stale.
     */
    fun createDialog(titleSize: Int, title: String, messageSize: Int, msg: String) : Dialog {
        dialog = Dialog(context)
        val view = context.layoutInflater.inflate(R.layout.general_dialog_new, null, false)

        // the layout has to hold every view the dialog works with
        val missingId = when {
            // The when stops at the first view it can't find, so only that one ID appears in the
            // exception.
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_dialog_close) == null -> R.id.general_dialog_close
            ViewFinder.findChildViewById<ImageView>(view, R.id.general_dialog_close_img) == null -> R.id.general_dialog_close_img
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_dialog_content_view) == null -> R.id.general_dialog_content_view
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_dialog_header) == null -> R.id.general_dialog_header
            ViewFinder.findChildViewById<TextView>(view, R.id.general_dialog_message) == null -> R.id.general_dialog_message
            ViewFinder.findChildViewById<TextView>(view, R.id.general_dialog_title) == null -> R.id.general_dialog_title
            else -> null
        }
        if (missingId != null) {
            // getResourceName turns the numeric ID into its full resource name so the error
            // message is readable.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        // Throws ClassCastException if the root of the layout is not a LinearLayout.
        val root = view as LinearLayout

        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        dialog.setContentView(root)
        // The checks above already found these IDs in this view, so these lookups are expected to
        // succeed once it is the content view.
        generalDialogTitle = dialog.findViewById<TextView>(R.id.general_dialog_title)!!
        generalDialogMessage = dialog.findViewById<TextView>(R.id.general_dialog_message)!!
        generalDialogContentView = dialog.findViewById<LinearLayout>(R.id.general_dialog_content_view)!!
        generalDialogClose = dialog.findViewById<LinearLayout>(R.id.general_dialog_close)!!
        generalDialogHeader = dialog.findViewById<LinearLayout>(R.id.general_dialog_header)!!
        dialog.setCanceledOnTouchOutside(true)
        // This first pass still uses the sizes held before this call, which are -1 on a fresh
        // builder.
        applyFonts()
        applyTextSizes()
        generalDialogContentView.visibility = View.GONE
        generalDialogTitle.text = title
        // An empty message hides its view, but the text is still assigned on the next line.
        if (msg == "") {
            generalDialogMessage.visibility = View.GONE
        }
        generalDialogMessage.text = msg
        Helpers.setContentDescription(context.getString(R.string.talkback_close), context.getString(R.string.talkback_button), generalDialogClose)
        generalDialogClose.setOnClickListener(DialogDismissListener2(this, 0))
        generalDialogMessage.setOnClickListener(DialogDismissListener2(this, 1))
        dialog.setOnShowListener(DialogShowListener(1, this))
        dialog.setOnDismissListener(DismissListener(3, this))
        // The sizes are stored only now, so the second styling pass below applies the caller's
        // values.
        this.titleSize = titleSize
        this.messageSize = messageSize
        applyFonts()
        applyTextSizes()
        return dialog
    }

    fun applyTextSizes() {
        // A positive titleSize is used as given, and zero or a negative value falls back to 26;
        // for example, titleSize 0 styles the title with 26.
        if (titleSize > 0)
            UiHelper.applyBackgroundStyleOrDefault(generalDialogTitle, titleSize, 0, 0, context)
        else
            UiHelper.applyBackgroundStyleOrDefault(generalDialogTitle, 26, 0, 0, context)

        // The header is given the same value as the title so that the two stay consistent.
        if (titleSize > 0)
            UiHelper.applyBackgroundStyleOrDefault(generalDialogHeader, titleSize, 0, 0, context)
        else
            UiHelper.applyBackgroundStyleOrDefault(generalDialogHeader, 26, 0, 0, context)
        // The message always gets 3 here, whatever messageSize holds.
        UiHelper.applyBackgroundStyleOrDefault(generalDialogMessage, 3, 0, 0, context)
    }

    fun applyFonts() {
        // The title style is fixed and does not depend on titleSize.
        UiHelper.applyTextStyle(generalDialogTitle, R.dimen.FONT_SIZE_MD_ORI, 18, context, "Always_White", "body", 2)
        // A positive messageSize selects font_size_large with that value; otherwise
        // font_size_little_large is used with 6 and a named colour.
        if (messageSize > 0)
            UiHelper.applyTextStyleOrDefault(generalDialogMessage, R.dimen.font_size_large, messageSize, context)
        else
            UiHelper.applyTextStyleOrDefault(generalDialogMessage, R.dimen.font_size_little_large, 6, context, "COLOR_TD_SURFACE_TEXT_PRI")
    }

}
