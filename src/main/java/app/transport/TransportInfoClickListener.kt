/*
 * Handles clicks on the transport info page by running one of many actions, chosen by an integer
 * code fixed when the listener is built. Some codes switch the page's bus, GMB or taxi menus and
 * start searches. Others build the activity's route, light-rail or taxi views on first use, store
 * them on the activity so later clicks reuse them, and show them as the content view. Rail and
 * light-rail info codes read en, tc and sc address variants from Main.routeCache and open the one
 * for Main.languageCode in an external app. Code 13 builds and shows the residents search option
 * dialog, and any other code opens the water taxi website.
 */
package app.transport

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.UiJobRunnable
import util.ViewFinder
import app.click.LrtRouteView
import app.taxi.TaxiView
import app.ui.SpecialEffectsUtils
import app.ui2.ActionClickListener
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper
import app.model2.ConfigValue
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import mtr.view.RouteViewHolder

/**
 * Any action value other than 0 to 13 falls through to the else branch and opens the water taxi
 * site.
 */
class TransportInfoClickListener(
    private val page: TransportInfoView, private val action: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                page.selectBusMenu(0)
                page.busMenuScroll.selectedIndex = 0
                // refreshTabs runs after selectedIndex is set, so the tab bar is redrawn from the
                // new index.
                HorizontalTabBar.refreshTabs(page.busMenuScroll)
                // The search runs against the bus search panel with the fixed arguments shown.
                page.scheduleDelayedSearch(page.busSearchPanel, "11", "N", "N")
            }
            1 -> {
                page.selectGmbMenu(0)
                page.scheduleDelayedSearch(page.gmbSearchPanel, "1", "N", "N")
            }
            2 -> {
                // The route view holder is created only on the first click and then reused; reload
                // runs on every click so the reused holder refreshes before it is shown.
                if (!page.activity.isRouteViewHolderInitialized()) {
                    page.activity.routeViewHolder = RouteViewHolder(page.activity, 9)
                }
                page.activity.routeViewHolder.reload()
                MainActivity.showContentView(page.activity, page.activity.routeViewHolder.contentView())
            }
            3 -> {
                // The light-rail route view is built on first use and kept on the activity, and
                // the route list is shown again on each click.
                if (page.activity.lrtRouteView == null) {
                    page.activity.lrtRouteView = LrtRouteView(page.activity)
                }
                page.activity.lrtRouteView.showRouteList()
                MainActivity.showContentView(page.activity, page.activity.lrtRouteView.getRouteLayout())
            }
            4 -> {
                // Shows menu 1, scrolls to it and selects bus menu item 7, keeping the tab bar's
                // selectedIndex in step with the selection.
                page.showMenu(1, false)
                page.setMenuScrollPosition(1)
                page.selectBusMenu(7)
                page.busMenuScroll.selectedIndex = 7
                HorizontalTabBar.refreshTabs(page.busMenuScroll)
                // The follow-up job is posted to the main looper to run 100 ms later, after this
                // click handler returns and the menu and tab changes above are in place.
                Handler(Looper.getMainLooper()).postDelayed(UiJobRunnable(16, page), 100)
            }
            5 -> {
                // mtr general
                var url = (Main.routeCache["MTR_GENERAL"]!! as ConfigValue).en
                // English is the default; TC and SC each replace it, and any other language code
                // keeps English. The !! throws if the MTR_GENERAL entry is missing, and the cast
                // throws if the entry is not a ConfigValue.
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["MTR_GENERAL"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["MTR_GENERAL"]!! as ConfigValue).sc
                }
                // ACTION_VIEW with the address as data lets the system choose an app;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            6 -> {
                // mtr airport
                var url = (Main.routeCache["MTR_AIRPORT"]!! as ConfigValue).en
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["MTR_AIRPORT"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["MTR_AIRPORT"]!! as ConfigValue).sc
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            7 -> {
                // mtr passenger
                var url = (Main.routeCache["MTR_PASSENGER"]!! as ConfigValue).en
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["MTR_PASSENGER"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["MTR_PASSENGER"]!! as ConfigValue).sc
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            8 -> {
                //LRT general
                var url = (Main.routeCache["LRT_GENERAL"]!! as ConfigValue).en
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["LRT_GENERAL"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["LRT_GENERAL"]!! as ConfigValue).sc
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            9 -> {
                //LRT fare
                var url = (Main.routeCache["LRT_FARE"]!! as ConfigValue).en
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["LRT_FARE"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["LRT_FARE"]!! as ConfigValue).sc
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            10 -> {
                //LRT bus
                var url = (Main.routeCache["LRT_BUS"]!! as ConfigValue).en
                if (Main.languageCode == "TC") {
                    url = (Main.routeCache["LRT_BUS"]!! as ConfigValue).tc
                }
                if (Main.languageCode == "SC") {
                    url = (Main.routeCache["LRT_BUS"]!! as ConfigValue).sc
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                page.activity.startActivity(intent)
            }
            11 -> {
                // Selects taxi menu item 0, then opens the shared taxi view and shows its expanded
                // layout.
                page.selectTaxiMenu(0)

                // The taxi view is built once and kept on the activity, so its state carries over
                // between clicks.
                if (page.activity.taxiView == null) {
                    page.activity.taxiView = TaxiView(page.activity)
                }
                val view = page.activity.taxiView
                view.open("nearbyTransportView")
                MainActivity.showContentView(page.activity, page.activity.taxiView.getExpandView())
            }
            12 -> {
                // Code 12 only changes the taxi menu selection and shows no new view.
                page.selectTaxiMenu(1)
            }
            13 -> {
                // residents search option dialog
                page.activity.hideSoftKeyboard()
                val context = page.activity
                context.dismissOverlays()
                val optionDialog = ResidentsOptionDialog(context, page)
                // The saved search mode defaults to "S" when no preference is stored; the two
                // option rows added below use 'S' and 'N'.
                optionDialog.mode = UiHelper.getPreferenceString(context, "residentsSearchMode", "S")!!
                val dialog = Dialog(context)
                optionDialog.dialog = dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Inflated with no parent and not attached; the cast throws ClassCastException if
                // the layout's root is not a LinearLayout.
                val root = context.layoutInflater.inflate(R.layout.option_dialog_view, null, false)
                val layout = root as LinearLayout
                // the layout must contain every child view of the option dialog
                val missingId = when {
                    ViewFinder.findChildViewById<ImageView>(root, R.id.option_dialog_action_img) == null ->
                        R.id.option_dialog_action_img
                    ViewFinder.findChildViewById<TextView>(root, R.id.option_dialog_action_label) == null ->
                        R.id.option_dialog_action_label
                    ViewFinder.findChildViewById<LinearLayout>(root, R.id.option_dialog_action_view) == null ->
                        R.id.option_dialog_action_view
                    ViewFinder.findChildViewById<LinearLayout>(root, R.id.option_dialog_bar_view) == null ->
                        R.id.option_dialog_bar_view
                    ViewFinder.findChildViewById<TextView>(root, R.id.option_dialog_header_label) == null ->
                        R.id.option_dialog_header_label
                    ViewFinder.findChildViewById<LinearLayout>(root, R.id.option_dialog_header_view) == null ->
                        R.id.option_dialog_header_view
                    ViewFinder.findChildViewById<TextView>(root, R.id.option_dialog_hints_label) == null ->
                        R.id.option_dialog_hints_label
                    ViewFinder.findChildViewById<LinearLayout>(root, R.id.option_dialog_list) == null ->
                        R.id.option_dialog_list
                    ViewFinder.findChildViewById<LinearLayout>(root, R.id.option_dialog_view) == null ->
                        R.id.option_dialog_view
                    else -> 0
                }
                // A missing view stops the build here with the resource name in the message,
                // before any field of the option dialog is set.
                if (missingId != 0) {
                    throw NullPointerException(
                        "Missing required view with ID: " + root.resources.getResourceName(missingId)
                    )
                }
                dialog.setContentView(layout)
                // These lookups search the same tree that passed the check above, now set as the
                // dialog's content.
                optionDialog.headerLabel = dialog.findViewById<TextView>(R.id.option_dialog_header_label)!!
                optionDialog.actionLabel = dialog.findViewById<TextView>(R.id.option_dialog_action_label)!!
                optionDialog.hintsLabel = dialog.findViewById<TextView>(R.id.option_dialog_hints_label)!!
                optionDialog.actionView = dialog.findViewById<LinearLayout>(R.id.option_dialog_action_view)!!
                optionDialog.optionList = dialog.findViewById<LinearLayout>(R.id.option_dialog_list)!!
                optionDialog.dialogView = dialog.findViewById<LinearLayout>(R.id.option_dialog_view)!!
                // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
                dialog.window!!.setLayout(-1, -1)
                Helpers.setDialogBackground(dialog, android.R.color.transparent)
                val attributes = dialog.window!!.attributes
                // A dim amount of 0 leaves the screen behind the dialog undimmed; the changed
                // attributes take effect once they are assigned back to the window.
                attributes.dimAmount = 0.0f
                dialog.window!!.attributes = attributes
                // With cancel turned off, back presses and outside touches do not close the
                // dialog; closing goes through the action view's listener.
                dialog.setCancelable(false)
                optionDialog.headerLabel.text = context.getString(R.string.transport_info_residents_option)
                // The action and hint labels are hidden, leaving the header, the option rows and
                // the clickable action view.
                optionDialog.actionLabel.visibility = View.GONE
                optionDialog.hintsLabel.visibility = View.GONE
                // Gives the action view a spoken close label for screen readers.
                Helpers.setAccessibilityLabel(
                    context.getString(R.string.dialog_close),
                    context.getString(R.string.talkback_button),
                    optionDialog.actionView
                )
                optionDialog.actionView.setOnClickListener(ActionClickListener(19, optionDialog))
                // One row is added per search mode, 'S' first and then 'N'.
                optionDialog.optionList.addView(
                    optionDialog.optionRow('S', context.getString(R.string.transport_info_residents_option0))
                )
                optionDialog.optionList.addView(
                    optionDialog.optionRow('N', context.getString(R.string.transport_info_residents_option1))
                )
                // All three labels get the same large font setting, including the two hidden
                // above.
                UiHelper.applyFontSize(optionDialog.headerLabel, R.dimen.font_size_large, 2, context, null, null, 112)
                UiHelper.applyFontSize(optionDialog.actionLabel, R.dimen.font_size_large, 2, context, null, null, 112)
                UiHelper.applyFontSize(optionDialog.hintsLabel, R.dimen.font_size_large, 2, context, null, null, 112)
                // The dialog background comes from the theme colour helper.
                optionDialog.dialogView.setBackgroundColor(
                    UiHelper.themeColor(optionDialog.activity, 3)
                )
                // The dialog is shown only after every view, listener and window setting above is
                // in place.
                dialog.show()
            }
            else -> {
                // water taxi website

                val lang = Main.languageCode
                // Logs the current language code before the address is chosen.
                SpecialEffectsUtils.logConcat("Main.lang = ", lang)

                // English is the default address; TC and SC each replace it, and any other
                // language keeps English.
                var url =
                    "https://www.hongkongwatertaxi.com.hk/en/"


                if (lang == "TC") {
                    url = "https://www.hongkongwatertaxi.com.hk/zh/"
                }

                if (lang == "SC") {
                    url = "https://www.hongkongwatertaxi.com.hk/cn/"
                }

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // Opens the chosen address in an external app through ACTION_VIEW, as in the rail
                // branches.
                page.activity.startActivity(intent)
            }
        }
    }
}
