/*
 * Builds and shows a two-button confirmation dialog for MainActivity when run. It inflates
 * general_rect_2btn_dialog and checks that all fourteen child views it needs exist. It then sets
 * the layout as the dialog's content and keeps each view in a BookmarkDialog2 holder. The holder's
 * views are filled with the title, message and string resources, styled by theme colour names, and
 * given listeners. The close and cancel views get DialogDismissListener3, and the confirm view
 * gets a ClickAction built from eventName and recordAction. Because it inflates views and shows a
 * Dialog, run must execute on the main thread.
 */
package app.util2

import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import util.ViewFinder
import com.galbefen.MainActivity
import com.galbefen.R
import app.ui3.BookmarkDialog2
import app.ui3.DialogDismissListener3
import kotlin.jvm.internal.Ref

class ShowTwoButtonDialogTask(
    val activity: MainActivity,
    val title: String,
    val message: String,
    val configRef: Ref.ObjectRef<*>,
    val eventName: String,
    val recordAction: String
) : Runnable {
    override fun run() {
        val dialog3 = BookmarkDialog2(activity, 1)
        // The listener is built up front from eventName and recordAction but is attached only at
        // the end, to the confirm button.
        val v = config.ClickListener(eventName, activity, recordAction, 6)
        // configRef must hold a String at run time; any other value, or null, makes this cast
        // throw before any view is built.
        dialog3.text = configRef.element as String
        dialog3.dialog = Dialog(activity)

        val inflater = activity.layoutInflater
        // The view is inflated with no parent and attachToRoot false. Its root is then cast to
        // LinearLayout, so a layout with another root type throws ClassCastException.
        val view = inflater.inflate(R.layout.general_rect_2btn_dialog, null, false)
        val layout = view as LinearLayout
        // Every child view of the layout must exist, otherwise the first missing one is reported
        val missingId = when {
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_cancel_button) == null -> R.id.general_rect_2btn_dialog_cancel_button
            ViewFinder.findChildViewById<TextView>(view, R.id.general_rect_2btn_dialog_cancel_label) == null -> R.id.general_rect_2btn_dialog_cancel_label
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_close_btn) == null -> R.id.general_rect_2btn_dialog_close_btn
            ViewFinder.findChildViewById<ImageView>(view, R.id.general_rect_2btn_dialog_close_img) == null -> R.id.general_rect_2btn_dialog_close_img
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_confirm_button) == null -> R.id.general_rect_2btn_dialog_confirm_button
            ViewFinder.findChildViewById<TextView>(view, R.id.general_rect_2btn_dialog_confirm_label) == null -> R.id.general_rect_2btn_dialog_confirm_label
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_content) == null -> R.id.general_rect_2btn_dialog_content
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_header) == null -> R.id.general_rect_2btn_dialog_header
            ViewFinder.findChildViewById<ImageView>(view, R.id.general_rect_2btn_dialog_icon) == null -> R.id.general_rect_2btn_dialog_icon
            ViewFinder.findChildViewById<TextView>(view, R.id.general_rect_2btn_dialog_message) == null -> R.id.general_rect_2btn_dialog_message
            ViewFinder.findChildViewById<CheckBox>(view, R.id.general_rect_2btn_dialog_no_show_checkbox) == null -> R.id.general_rect_2btn_dialog_no_show_checkbox
            ViewFinder.findChildViewById<LinearLayout>(view, R.id.general_rect_2btn_dialog_no_show_container) == null -> R.id.general_rect_2btn_dialog_no_show_container
            ViewFinder.findChildViewById<TextView>(view, R.id.general_rect_2btn_dialog_no_show_label) == null -> R.id.general_rect_2btn_dialog_no_show_label
            ViewFinder.findChildViewById<TextView>(view, R.id.general_rect_2btn_dialog_title) == null -> R.id.general_rect_2btn_dialog_title
            else -> 0
        }
        // Zero works as "nothing missing" because Android never assigns 0 as a resource id.
        // getResourceName gives the full package:id/name form. When several views are absent, the
        // order of the when decides which one is named.
        if (missingId != 0) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        // The window background is cleared so only the layout's own backgrounds, styled below, are
        // drawn.
        Helpers.setDialogBackground(dialog3.dialog, android.R.color.transparent)
        dialog3.dialog.setContentView(layout)
        // Lookups go through the dialog after setContentView. The root id general_rect_2btn_dialog
        // is not in the check above, so a root without that id makes the !! throw here.
        dialog3.editBookmarkDialogEditFieldView = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog)!!
        dialog3.editBookmarkDialogBar2 = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog_header)!!
        dialog3.icon = dialog3.dialog.findViewById<ImageView>(R.id.general_rect_2btn_dialog_icon)!!
        dialog3.titleView = dialog3.dialog.findViewById<TextView>(R.id.general_rect_2btn_dialog_title)!!
        // Holder names do not match the views: dateLayout is the close button and data the cancel
        // button. editBookmarkDialogNameField is the confirm button. monthView, hourView,
        // minuteView and nameView hold the message and labels.
        dialog3.dateLayout = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog_close_btn)!!
        dialog3.monthView = dialog3.dialog.findViewById<TextView>(R.id.general_rect_2btn_dialog_message)!!
        dialog3.yearLayout = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog_no_show_container)!!
        dialog3.noShowCheckBox = dialog3.dialog.findViewById<CheckBox>(R.id.general_rect_2btn_dialog_no_show_checkbox)!!
        dialog3.hourView = dialog3.dialog.findViewById<TextView>(R.id.general_rect_2btn_dialog_no_show_label)!!
        dialog3.data = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog_cancel_button)!!
        dialog3.minuteView = dialog3.dialog.findViewById<TextView>(R.id.general_rect_2btn_dialog_cancel_label)!!
        dialog3.editBookmarkDialogNameField = dialog3.dialog.findViewById<LinearLayout>(R.id.general_rect_2btn_dialog_confirm_button)!!
        dialog3.nameView = dialog3.dialog.findViewById<TextView>(R.id.general_rect_2btn_dialog_confirm_label)!!

        // The close and cancel views share one holder and differ only in the index, 0 and 1.
        dialog3.dateLayout!!.setOnClickListener(DialogDismissListener3(dialog3, 0))
        (dialog3.data as LinearLayout).setOnClickListener(DialogDismissListener3(dialog3, 1))
        dialog3.titleView!!.text = title
        dialog3.monthView!!.text = message
        // The net effect of these three lines is a visible open_external icon.
        dialog3.icon!!.visibility = View.GONE
        dialog3.icon!!.setImageResource(R.drawable.open_external)
        dialog3.icon!!.visibility = View.VISIBLE
        // Making the no-show container visible shows its checkbox with the not_show_msg label.
        dialog3.yearLayout!!.visibility = View.VISIBLE
        dialog3.hourView!!.text = activity.getString(R.string.not_show_msg)
        dialog3.minuteView!!.text = activity.getString(R.string.general_cancel)
        dialog3.nameView!!.text = activity.getString(R.string.general_confirm_open)
        // Each content description joins the action text with the talkback_button string. The
        // close button uses general_close, which is not shown as text anywhere in this dialog.
        Helpers.setContentDescription(activity.getString(R.string.general_cancel), activity.getString(R.string.talkback_button), dialog3.data as LinearLayout)
        Helpers.setContentDescription(activity.getString(R.string.general_close), activity.getString(R.string.talkback_button), dialog3.dateLayout!!)
        Helpers.setContentDescription(activity.getString(R.string.general_confirm_open), activity.getString(R.string.talkback_button), dialog3.editBookmarkDialogNameField as LinearLayout)

        // Colours are passed as theme key names. The title and the confirm label use
        // applyTextStyle with "title" and 2; the other three texts use applyTextStyleDefaults with
        // 96.
        UiHelper.applyTextStyle(dialog3.titleView, R.dimen.FONT_SIZE_MD_ORI, Typeface.BOLD, activity, "Always_White", "title", 2)
        UiHelper.applyTextStyleDefaults(dialog3.monthView, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, activity, "Image_white_Background", null, 96)
        UiHelper.applyTextStyleDefaults(dialog3.hourView, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, activity, "Background_Dark_Grey", null, 96)
        UiHelper.applyTextStyleDefaults(dialog3.minuteView, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, activity, "COLOR_TD_SURFACE_TEXT_PRI", null, 96)
        UiHelper.applyTextStyle(dialog3.nameView, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, activity, "Always_White", "title", 2)
        UiHelper.applyBackgroundStyle(dialog3.editBookmarkDialogEditFieldView, 1, 1, 0, activity, "COLOR_TD_SURFACE_BG_BASE", "COLOR_TD_SURFACE_BG_BASE")
        UiHelper.setViewBackground(dialog3.editBookmarkDialogBar2, 1, activity, "Background_Green")
        // One dp converted to pixels and truncated: density 2.75 gives 2, density 1 gives 1. Both
        // buttons get this value, while the outer container was given 0.
        val i3 = ((1.0f * dialog3.density).toInt())
        val i4 = i3
        // The cancel button pairs the base surface colour with COLOR_TD_BTN_BORDER_PRI, while the
        // confirm button uses Background_Green for both colours.
        UiHelper.applyBackgroundStyle(dialog3.data as View, 1, 1, i3, activity, "COLOR_TD_SURFACE_BG_BASE", "COLOR_TD_BTN_BORDER_PRI")
        UiHelper.applyBackgroundStyle(dialog3.editBookmarkDialogNameField, 1, 1, i4, activity, "Background_Green", "Background_Green")

        // The confirm listener is attached last, after styling, using the ClickListener built at
        // the start.
        dialog3.editBookmarkDialogNameField.setOnClickListener(app.ui2.ClickAction(22, v, dialog3))
        // show is called only after every view is filled, styled and wired.
        dialog3.dialog.show()
    }
}
