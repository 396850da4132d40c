/*
 * Handles a tap on a log mode option, with the branch chosen by the mode code given at
 * construction. Codes 1, 3 and every other value outside 0 to 3 write a fixed name into
 * Main.logMode, clear Main.logModeID, store both as shared preferences and then call
 * host.applySelection(). Code 0 closes the current view and refreshes the settings view. Code 2
 * builds and shows a dialog with a text field, prefilled with the current ID, whose confirm button
 * goes to ClickHandler along with the host.
 */
package app.settings

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.binding.GeneralDialog
import app.routesearch.ClickHandler
import app.ui3.DismissFieldDialogClickListener
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R

/**
 * mode is fixed for the listener's lifetime, so each option view needs its own instance.
 */
class LogModeClickListener(val host: SettingLogModeView, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // The current view is closed first, and only then is the settings view refreshed.
                host.activity.closeCurrentView()
                host.activity.getSettingView().refresh()
            }
            1 -> {
                Main.logMode = "general"
                // The ID is cleared in the non-dialog branches, and both values are saved so the
                // choice outlives the in-memory Main fields.
                Main.logModeID = ""
                UiHelper.setSharedPreferencesString(host.activity, "logMode", Main.logMode)
                UiHelper.setSharedPreferencesString(host.activity, "logModeID", Main.logModeID)
                // applySelection runs only after Main and the preferences already hold the new
                // values.
                host.applySelection()
            }
            2 -> {
                // Special mode: ask for the log mode ID in a dialog with a text field
                val activity = host.activity
                val generalDialogWithField = GeneralDialog()
                generalDialogWithField.tag = ""
                val colors = app.util2.UiHelper.themeColors(Main.currentTheme, Main.currentMode)
                // This overwrites the empty tag set above, and the tag check further down depends
                // on this exact value before it prefills the field.
                generalDialogWithField.tag = "settingLogModeView"
                // The cancel label passes code 1 to DismissFieldDialogClickListener, while the
                // close button passes code 0, so the two dismiss paths can be told apart.
                val cancelListener: View.OnClickListener = DismissFieldDialogClickListener(generalDialogWithField, 1)
                // ClickHandler gets code 4, the dialog holding the field and the host, so
                // confirming has access to both.
                val confirmListener = ClickHandler(4, generalDialogWithField, host)
                val title = activity.getString(R.string.setting_log_mode_special_ID)
                val label1 = activity.getString(R.string.general_cancel)
                val label2 = activity.getString(R.string.general_confirm)
                generalDialogWithField.dialog = Dialog(activity)
                // The view is inflated without a parent and attached later through setContentView.
                val dialogView = activity.layoutInflater.inflate(R.layout.general_2_buttons_with_field_dialog, null, false)
                // Every view the dialog uses must be present in the inflated layout
                for (id in intArrayOf(
                    R.id.general_2_buttons_with_field_buttons_close,
                    R.id.general_2_buttons_with_field_buttons_close_img,
                    R.id.general_2_buttons_with_field_content_view,
                    R.id.general_2_buttons_with_field_dialog_bar,
                    R.id.general_2_buttons_with_field_dialog_bar2,
                    R.id.general_2_buttons_with_field_dialog_field,
                    R.id.general_2_buttons_with_field_dialog_field_view,
                    R.id.general_2_buttons_with_field_dialog_label1,
                    R.id.general_2_buttons_with_field_dialog_label2,
                    R.id.general_2_buttons_with_field_dialog_title,
                    R.id.general_dialog_with_field_close_section
                )) {
                    // A missing id fails right away with a NullPointerException whose message
                    // carries the resource name, before any cast or findViewById runs.
                    if (ViewBindings.findChildViewById<View>(dialogView, id) == null) {
                        throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(id))
                    }
                }
                // The cast requires the layout's root to be a LinearLayout; any other root type
                // throws ClassCastException.
                val layout = dialogView as LinearLayout
                app.util2.Helpers.setDialogBackground(generalDialogWithField.dialog, android.R.color.transparent)
                // Touching outside never dismisses the dialog, but setCancelable(true) below still
                // lets the back key cancel it.
                generalDialogWithField.dialog.setCanceledOnTouchOutside(false)
                generalDialogWithField.dialog.setContentView(layout)
                generalDialogWithField.title = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_dialog_title)
                generalDialogWithField.buttonsClose = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_buttons_close)
                generalDialogWithField.label1 = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_dialog_label1)
                generalDialogWithField.label2 = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_dialog_label2)
                generalDialogWithField.bar2 = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_dialog_bar2)
                generalDialogWithField.field = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_dialog_field)
                generalDialogWithField.contentView = generalDialogWithField.dialog.findViewById(R.id.general_2_buttons_with_field_content_view)
                generalDialogWithField.dialog.setCancelable(true)
                generalDialogWithField.title.text = title
                generalDialogWithField.buttonsClose.setOnClickListener(DismissFieldDialogClickListener(generalDialogWithField, 0))
                generalDialogWithField.buttonsClose.visibility = View.VISIBLE
                generalDialogWithField.label1.text = label1
                generalDialogWithField.label1.setOnClickListener(cancelListener)
                generalDialogWithField.label2.text = label2
                generalDialogWithField.label2.setOnClickListener(confirmListener)
                // An empty cancel label hides both the label and bar2, so no separator is left
                // beside a missing button.
                if (label1.isNotEmpty()) {
                    generalDialogWithField.label1.visibility = View.VISIBLE
                } else {
                    generalDialogWithField.label1.visibility = View.GONE
                    generalDialogWithField.bar2.visibility = View.GONE
                }
                if (label2.isNotEmpty()) {
                    generalDialogWithField.label2.visibility = View.VISIBLE
                } else {
                    generalDialogWithField.label2.visibility = View.GONE
                }
                if (generalDialogWithField.tag == "settingLogModeView") {
                    // The field is prefilled only when an ID already exists; otherwise it keeps
                    // whatever text the layout gives it.
                    if (Main.logModeID.isNotEmpty()) {
                        generalDialogWithField.field.setText(Main.logModeID)
                    }
                }
                // The field takes focus so typing can start at once.
                generalDialogWithField.field.requestFocus()
                app.util2.UiHelper.applyTextStyle(generalDialogWithField.title, R.dimen.font_size_large, 18, activity)
                app.util2.UiHelper.applyTextStyle(generalDialogWithField.label1, R.dimen.font_size_little_large, 2, activity)
                app.util2.UiHelper.applyTextStyle(generalDialogWithField.label2, R.dimen.font_size_little_large, 2, activity)

                // The title and content backgrounds use entries 26 and 3 of the theme color array
                // for the current theme and mode.
                app.util2.UiHelper.applyBackgroundStyle(colors[26], 0, 0, generalDialogWithField.title)
                app.util2.UiHelper.applyBackgroundStyle(colors[3], 0, 0, generalDialogWithField.contentView)
                // show() comes last, after every view has its text, listeners, visibility and
                // style.
                generalDialogWithField.dialog.show()
            }
            3 -> {
                // Same save sequence as code 1, only with a different stored name.
                Main.logMode = "visual"
                Main.logModeID = ""
                UiHelper.setSharedPreferencesString(host.activity, "logMode", Main.logMode)
                UiHelper.setSharedPreferencesString(host.activity, "logModeID", Main.logModeID)
                host.applySelection()
            }
            else -> {
                // Reached for any code other than 0 to 3, including negative values.
                Main.logMode = "mobility"
                Main.logModeID = ""
                UiHelper.setSharedPreferencesString(host.activity, "logMode", Main.logMode)
                UiHelper.setSharedPreferencesString(host.activity, "logModeID", Main.logModeID)
                host.applySelection()
            }
        }
    }
}
