/*
 * Resolves an EV charging URL, then either opens it in a browser at once or first asks the user to
 * confirm. `show` picks the URL in order: the caller's value, then the route cache entry for the
 * current language, then a built-in default. It then checks `Main.skipEvEasyDialog`: when set, it
 * launches the URL and returns. Otherwise it inflates the layout, checks its views, binds the
 * `lateinit` fields, attaches listeners that receive this instance, fills and styles the texts,
 * and shows the dialog.
 */
package app.ui3

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import util.ViewFinder as ViewLookup
import app.graphics.DrawableLoader
import app.util2.Helpers
import app.util2.UiHelper
import app.ui2.ActionClickListener
import app.ui2.ClickAction
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * Handles the EV_CHARGING_EASY navigation flow.
 *
 * When [Main.skipEvEasyDialog] is set this opens the EV charging URL directly in the browser.
 * Otherwise it shows a dialog asking the user to confirm before opening the browser.
 *
 * Usage:
 * ```
 *   EvChargingEasyDialog(activity).show(evUrl, recordActionString)
 * ```
 */
class EvChargingEasyDialog(val context: MainActivity) {

    /**
     * Converts dp to pixels for the button border width below. For example, a density of 2.0 gives
     * a 2 px border.
     */
    val density: Float = context.resources.displayMetrics.density

    /**
     * These view fields are assigned only on the dialog path of `show`. After the skip path they
     * stay uninitialised, and reading them throws `UninitializedPropertyAccessException`.
     */
    lateinit var dialogRoot:      LinearLayout
    lateinit var dialogIcon:      ImageView
    lateinit var dialogTitle:     TextView
    lateinit var dialogContent:   TextView
    lateinit var dialog:          Dialog
    lateinit var noShowCheckBox:  CheckBox
    lateinit var noShowText:      TextView
    lateinit var cancelButton:    LinearLayout
    lateinit var cancelText:      TextView
    lateinit var confirmButton:   LinearLayout
    lateinit var confirmText:     TextView

    /**
     * Overwritten at the start of every `show` call, so a previous call's URL never carries over.
     */
    var targetUrl: String = ""

    /**
     * Entry point — shows the EV charging dialog or opens the URL directly.
     *
     * @param evUrl              The EV charging URL. If empty, the configured or default URL for
     *                           the current language is used.
     * @param recordActionString The action string to record. Pass an empty string to skip
     *                           recording.
     */
    fun show(evUrl: String, recordActionString: String) {
        // A new `Dialog` is built on every call, even when the skip path returns without showing
        // it.
        dialog = Dialog(context)

        val language = Main.languageCode
        targetUrl = evUrl

        // Resolve URL if not provided
        if (targetUrl.isEmpty()) {
            // The cache entry is read only when this setting is non-empty. If the entry is missing
            // or is not a `ConfigValue`, the cast throws.
            val configKey = UiHelper.getRouteSetting(1, "EV_EASY_URL")
            if (configKey.isNotEmpty()) {
                // A language code other than EN, TC or SC leaves `targetUrl` unchanged, which is
                // still empty here.
                targetUrl = when (language) {
                    "EN" -> (Main.routeCache["EV_EASY_URL"] as app.model2.ConfigValue).en
                    "TC" -> (Main.routeCache["EV_EASY_URL"] as app.model2.ConfigValue).tc
                    "SC" -> (Main.routeCache["EV_EASY_URL"] as app.model2.ConfigValue).sc
                    else -> targetUrl
                }
            }
            // This fallback also applies when the configured field for the language is empty. For
            // example, TC with an empty `tc` value takes the built-in TC address. An unknown
            // language stays empty through both steps.
            if (targetUrl.isEmpty()) {
                targetUrl = when (language) {
                    "EN" -> "https://ev-charger.epd.gov.hk/?lang=en"
                    "TC" -> "https://ev-charger.epd.gov.hk/?lang=tc"
                    "SC" -> "https://ev-charger.epd.gov.hk/?lang=sc"
                    else -> targetUrl
                }
            }
        }

        // Open the URL directly without the dialog
        if (Main.skipEvEasyDialog) {
            // If no app handles `ACTION_VIEW`, `startActivity` throws `ActivityNotFoundException`,
            // and the recording on the next line is skipped.
            context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(targetUrl) })
            if (recordActionString.isNotEmpty()) UiHelper.recordAction(recordActionString)
            // Returning here means nothing is inflated and no view field is assigned.
            return
        }

        // Otherwise show the confirmation dialog
        val dialogView = context.layoutInflater.inflate(R.layout.ev_charging_easy_dialog, null, false)
        // The layout root must be a `LinearLayout`; otherwise this cast throws
        // `ClassCastException`.
        val binding = dialogView as LinearLayout

        // Every view of the layout must be present
        val missingId = when {
            // The branches are tested in order, so only the first missing view is reported. For
            // example, if both the cancel button and the title are missing, the cancel button's ID
            // is named. Valid resource IDs are never 0, so 0 means all views were found.
            ViewLookup.findChildViewById<LinearLayout>(dialogView, R.id.ev_charging_easy_dialog_cancel_button) == null ->
                R.id.ev_charging_easy_dialog_cancel_button
            ViewLookup.findChildViewById<TextView>(dialogView, R.id.ev_charging_easy_dialog_cancel_label) == null ->
                R.id.ev_charging_easy_dialog_cancel_label
            ViewLookup.findChildViewById<LinearLayout>(dialogView, R.id.ev_charging_easy_dialog_confirm_button) == null ->
                R.id.ev_charging_easy_dialog_confirm_button
            ViewLookup.findChildViewById<TextView>(dialogView, R.id.ev_charging_easy_dialog_confirm_label) == null ->
                R.id.ev_charging_easy_dialog_confirm_label
            ViewLookup.findChildViewById<TextView>(dialogView, R.id.ev_charging_easy_dialog_content) == null ->
                R.id.ev_charging_easy_dialog_content
            ViewLookup.findChildViewById<ImageView>(dialogView, R.id.ev_charging_easy_dialog_image) == null ->
                R.id.ev_charging_easy_dialog_image
            ViewLookup.findChildViewById<CheckBox>(dialogView, R.id.ev_charging_easy_dialog_no_show_checkbox) == null ->
                R.id.ev_charging_easy_dialog_no_show_checkbox
            ViewLookup.findChildViewById<LinearLayout>(dialogView, R.id.ev_charging_easy_dialog_no_show_container) == null ->
                R.id.ev_charging_easy_dialog_no_show_container
            ViewLookup.findChildViewById<TextView>(dialogView, R.id.ev_charging_easy_dialog_no_show_label) == null ->
                R.id.ev_charging_easy_dialog_no_show_label
            ViewLookup.findChildViewById<TextView>(dialogView, R.id.ev_charging_easy_dialog_title) == null ->
                R.id.ev_charging_easy_dialog_title
            else -> 0
        }
        if (missingId != 0) {
            // The exception reports the missing view by its resource name rather than by its
            // numeric ID.
            throw NullPointerException(
                "Missing required view with ID: " + dialogView.resources.getResourceName(missingId)
            )
        }

        Helpers.setDialogBackground(dialog, android.R.color.transparent)
        // The views below are found through the dialog, which works only after this content view
        // is set.
        dialog.setContentView(binding)

        dialogRoot    = dialog.findViewById<LinearLayout>(R.id.ev_charging_easy_dialog)
        dialogIcon    = dialog.findViewById<ImageView>(R.id.ev_charging_easy_dialog_image)
        dialogTitle   = dialog.findViewById<TextView>(R.id.ev_charging_easy_dialog_title)
        dialogContent = dialog.findViewById<TextView>(R.id.ev_charging_easy_dialog_content)

        val noShowContainer = dialog.findViewById<LinearLayout>(R.id.ev_charging_easy_dialog_no_show_container)
        noShowCheckBox = dialog.findViewById<CheckBox>(R.id.ev_charging_easy_dialog_no_show_checkbox)
        noShowText     = dialog.findViewById<TextView>(R.id.ev_charging_easy_dialog_no_show_label)
        cancelButton   = dialog.findViewById<LinearLayout>(R.id.ev_charging_easy_dialog_cancel_button)
        cancelText     = dialog.findViewById<TextView>(R.id.ev_charging_easy_dialog_cancel_label)
        confirmButton  = dialog.findViewById<LinearLayout>(R.id.ev_charging_easy_dialog_confirm_button)
        confirmText    = dialog.findViewById<TextView>(R.id.ev_charging_easy_dialog_confirm_label)

        // Only the confirm listener receives `recordActionString`. On this path `show` itself does
        // not record the action.
        cancelButton.setOnClickListener(ActionClickListener(11, this))
        confirmButton.setOnClickListener(ClickAction(21, this, recordActionString))

        // Populate content
        dialogIcon.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.charging_point))
        // The texts must be set before the accessibility calls below, because those calls read
        // them back from the views.
        dialogTitle.text   = context.getString(R.string.ev_charging_easy_title_new)
        dialogContent.text = context.getString(R.string.ev_charging_easy_content_new)

        noShowText.text  = context.getString(R.string.not_show_msg_read)
        cancelText.text  = context.getString(R.string.general_cancel)
        confirmText.text = context.getString(R.string.general_confirm_go)

        // Accessibility
        UiHelper.setTransportDescription(context, dialogTitle, dialogTitle.text.toString())
        // The title and the content each get a description built from the text just assigned to
        // them.
        UiHelper.setTransportDescription(context, dialogContent, dialogContent.text.toString())
        // Each button's description combines its visible label with the shared button suffix
        // string, so TalkBack announces the label and the role.
        Helpers.setContentDescription(
            context.getString(R.string.general_cancel),
            context.getString(R.string.talkback_button),
            cancelButton
        )
        Helpers.setContentDescription(
            context.getString(R.string.general_confirm_go),
            context.getString(R.string.talkback_button),
            confirmButton
        )

        // Apply styles
        UiHelper.applyTextStyle(dialogTitle,  R.dimen.FONT_SIZE_MD_ORI, 1, context, "COLOR_TD_SURFACE_TEXT_PRI", "title", 2)
        // The content, "no show" label and cancel label use the defaults variant of the style
        // helper. The title and confirm label use `applyTextStyle`.
        UiHelper.applyTextStyleDefaults(dialogContent, R.dimen.FONT_SIZE_XS_ORI, 1, context, "COLOR_TD_SURFACE_TEXT_SEC", null, 96)
        UiHelper.applyTextStyleDefaults(noShowText,    R.dimen.FONT_SIZE_SM_ORI, 1, context, "COLOR_TD_SURFACE_TEXT_PRI", null, 96)
        UiHelper.applyTextStyleDefaults(cancelText,    R.dimen.FONT_SIZE_SM_ORI, 1, context, "COLOR_TD_SURFACE_TEXT_PRI", null, 96)
        UiHelper.applyTextStyle(confirmText, R.dimen.FONT_SIZE_SM_ORI, 1, context, "Always_White", "title", 2)

        // The root gets a border width of 0. Each button gets a border of `(1 * density).toInt()`
        // pixels, which truncates: a density of 2.75 gives 2 px, and a density of 0.75 gives 0.
        UiHelper.applyBackgroundStyle(dialogRoot,      1, 1, 0,                        context, "COLOR_TD_SURFACE_BG_BASE",   "COLOR_TD_SURFACE_BG_BASE")
        UiHelper.applyBackgroundStyle(cancelButton,    1, 1, (1 * density).toInt(),     context, "COLOR_TD_SURFACE_BG_BASE",   "COLOR_TD_BTN_BORDER_PRI")
        UiHelper.applyBackgroundStyle(confirmButton,   1, 1, (1 * density).toInt(),     context, "Button_fill_green",          "Button_fill_green")

        // The dialog is shown only after every view is bound, listened to, filled and styled.
        dialog.show()
    }
}
