/*
 * Handles one settings click, chosen by an action code fixed when the listener is built. A code
 * either flips a flag held on Main and writes the new value to shared preferences, opens an
 * external page with an ACTION_VIEW intent, shows a confirmation dialog, or builds or reuses a
 * settings sub-screen and shows it through MainActivity.showScreen. State is shared in two places:
 * static fields on Main, and screen objects cached as MainActivity fields that are created on
 * first use and reused afterwards. Most screen cases wire a back button on the screen's header
 * controller, put that header into the screen's header container, refresh labels, colours or
 * icons, and only then call showScreen.
 */
package app.settings

import app.carpark3.ClickListener
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.binding.DetailLayoutHolder
import app.binding.GeneralDialog
import app.binding.SettingsLayoutHolder as NotificationSettingBinding
import app.binding.SettingsBinding2 as SettingVoiceoverBinding
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.ui.SpecialEffectsUtils
import app.ui3.DialogButtonClickListener
import app.ui4.HeaderController
import app.util3.ScreenHolder
import app.startup.BaseRequestHolder
import app.screens.ActivityHolder
import app.ui2.SwitchClickListener
import app.util2.Helpers as StringUtil
import app.util2.UiHelper
import util.ViewFinder

/**
 * One instance is attached per view, with its own action code. Every branch except 27 and 28 casts
 * host.activity to MainActivity, so host must wrap a MainActivity. Cases 23 and the location-log
 * branch also cast host.headerController to DetailLayoutHolder.
 */
class SettingClickListener3(
    val host: ActivityHolder,
    val action: Int
) : View.OnClickListener {

    /**
     * The clicked view is ignored and the result depends only on action. Codes 0 to 28 have their
     * own branches, and any other value, including negative ones, falls through to the
     * location-log branch at the end.
     */
    override fun onClick(view: View) {
        when (action) {
            // Only opens the side menu; no flag or preference changes.
            0 -> (host.activity as MainActivity).openSideMenu()

            // Toggle cases all follow the same pattern, and 3, 4, 5, 6 and 22 repeat it.
            1 -> {
                // The in-memory flag is flipped first and the flipped value is then stored under a
                // key named like the field, so memory and preferences agree after each click. A
                // second click restores the first value.
                Main.advEnable = !Main.advEnable
                UiHelper.setSharedPreferencesBoolean(host.activity as MainActivity, "advEnable",
                    Main.advEnable)
            }

            2 -> {
                // The store listing is addressed by this app's package id, so the page opened is
                // the app's own listing.
                val url = "https://play.google.com/store/apps/details?id=com.galbefen"
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                (host.activity as MainActivity).startActivity(i)
            }

            // This toggle has a follow-up call, unlike cases 1, 5 and 6.
            3 -> {
                // Flips oblaLioOnOff and stores it under "oblaLioOnOff" before anything else runs.
                Main.oblaLioOnOff = !Main.oblaLioOnOff
                UiHelper.setSharedPreferencesBoolean(
                    host.activity as MainActivity, "oblaLioOnOff", Main.oblaLioOnOff)
                // enableToken is called with null as its second argument, and only after the new
                // oblaLioOnOff value has been stored.
                UiHelper.enableToken(host.activity as MainActivity, null)
            }

            // Toggle whose follow-up is a news refresh.
            4 -> {
                // The flag and its preference are updated before refreshNews runs, so the refresh
                // happens after the new value is in Main.newsOnOtherEnable.
                Main.newsOnOtherEnable = !Main.newsOnOtherEnable
                UiHelper.setSharedPreferencesBoolean(host.activity as MainActivity,
                    "newsOnOtherEnable", Main.newsOnOtherEnable)
                (host.activity as MainActivity).refreshNews()
            }

            // Plain toggle with no follow-up call; the new value takes effect wherever
            // busIncidentEnable is read next.
            5 -> {
                // Flips busIncidentEnable and writes the result under the "busIncidentEnable" key.
                Main.busIncidentEnable = !Main.busIncidentEnable
                UiHelper.setSharedPreferencesBoolean(
                    host.activity as MainActivity, "busIncidentEnable",
                    Main.busIncidentEnable)
            }

            // Plain toggle with no follow-up call.
            6 -> {
                // Flips mtrIncidentEnable and writes the result under the "mtrIncidentEnable" key.
                Main.mtrIncidentEnable = !Main.mtrIncidentEnable
                UiHelper.setSharedPreferencesBoolean(
                    host.activity as MainActivity, "mtrIncidentEnable",
                    Main.mtrIncidentEnable)
            }

            // Car-park settings screen. All the wiring below runs on every click, not only when
            // the screen is first built. That is why the header container is emptied before the
            // header view is added, which keeps repeated visits from stacking headers. The back
            // button is a SettingsContentClickListener with code 0, and the private and
            // non-private rows get codes 1 and 2. Labels, colours and icons are refreshed before
            // showScreen so the screen appears in its current state.
            7 -> {
                // Built once on first use and stored on the activity, so later clicks reuse the
                // same SettingCarparkView and the state it holds.
                if ((host.activity as MainActivity).carparkView == null) {
                    (host.activity as MainActivity).carparkView =
                        SettingCarparkView(host.activity as MainActivity)
                }
                (host.activity as MainActivity).getCarparkView().toolbar.showBackButton()
                (host.activity as MainActivity).getCarparkView().toolbar.setLeftButton(
                    SettingsContentClickListener(
                        (host.activity as MainActivity).getCarparkView(), 0
                    ),
                    R.drawable.back, false, true, 81
                )
                (host.activity as MainActivity).getCarparkView().toolbar.setLeftPanelVisibility(
                    true, false
                )
                (host.activity as MainActivity).getCarparkView().toolbar.setContentView(
                    LinearLayout((host.activity as MainActivity).getCarparkView().activity)
                )
                ((host.activity as MainActivity).getCarparkView().binding.headerView as LinearLayout).removeAllViews()
                ((host.activity as MainActivity).getCarparkView().binding.headerView as LinearLayout).addView(
                    (host.activity as MainActivity).getCarparkView().toolbar.getHeaderView()
                )
                ((host.activity as MainActivity).getCarparkView().binding.privateView as LinearLayout).setOnClickListener(
                    SettingsContentClickListener(
                        (host.activity as MainActivity).getCarparkView(), 1
                    )
                )
                ((host.activity as MainActivity).getCarparkView().binding.nonPrivateView as LinearLayout).setOnClickListener(
                    SettingsContentClickListener(
                        (host.activity as MainActivity).getCarparkView(), 2
                    )
                )
                (host.activity as MainActivity).getCarparkView().updateLabels()
                (host.activity as MainActivity).getCarparkView().applyColors()
                (host.activity as MainActivity).getCarparkView().updateIcons()
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getCarparkView().getRootView(),
                    "SettingCarParkView", "", false
                )
            }

            // Shows a confirmation dialog for the transport database download and does nothing
            // else until a dialog button is pressed.
            8 -> {
                // A new GeneralDialog is created on each click. The same instance is passed to
                // both button listeners so they can act on the dialog they belong to. The message
                // is empty, and the third text is derived by SharedHelpers.checkedResString from
                // the title and the cancel string resource. DialogButtonClickListener takes code
                // 20 and DialogClickListener takes code 1, and the last argument is false.
                val dialog = GeneralDialog((host.activity as MainActivity))
                dialog.show(
                    (host.activity as MainActivity).getString(R.string.setting_other_pt_db_download),
                    "",
                    app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.setting_other_pt_db_download),
                        "context.getString(R.stri\u2026ing_other_pt_db_download)",
                        (host.activity as MainActivity),
                        R.string.general_cancel,
                        "context.getString(R.string.general_cancel)"),
                    (host.activity as MainActivity).getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 20),
                    DialogClickListener(dialog, host, 1), false
                )
            }

            // Route-line settings screen. Its holder is rewired and its disclaimer page reloaded
            // on every click.
            9 -> {
                // The route-line holder is created once as an ActivityHolder with code 14 and
                // cached on the activity. Later clicks reuse it through getRouteLineHolder.
                if ((host.activity as MainActivity).routeLineView == null) {
                    (host.activity as MainActivity).routeLineView =
                        ActivityHolder((host.activity as MainActivity), 14)
                }
                // All following calls work on this cached holder rather than on host.
                val routeLine = (host.activity as MainActivity).getRouteLineHolder()
                (routeLine.headerController as HeaderController).showBackButton()
                (routeLine.headerController as HeaderController).setLeftButton(
                    SettingRouteClickListener(routeLine, 0),
                    R.drawable.back, false, true, 81
                )
                (routeLine.headerController as HeaderController).setLeftPanelVisibility(true, false)
                (routeLine.headerController as HeaderController).setContentView(
                    LinearLayout(routeLine.activity as MainActivity)
                )
                // The request holder's fields are used by their cast types. contentType is the
                // header container, queries is the Switch showing Main.showRouteLine, method is
                // the WebView, and heads and body are layouts whose backgrounds are set below. The
                // switch's checked state is reset from Main on each visit, so it reflects the
                // stored flag even if the user left it changed.
                val requestHolder = routeLine.baseRequestHolder as BaseRequestHolder
                (requestHolder.contentType as LinearLayout).removeAllViews()
                (requestHolder.contentType as LinearLayout).addView(
                    (routeLine.headerController as HeaderController).getHeaderView()
                )
                (requestHolder.queries as Switch).isChecked = Main.showRouteLine
                (requestHolder.queries as Switch).setOnClickListener(
                    SettingRouteClickListener(routeLine, 1)
                )
                // The disclaimer URL is the server base plus a fixed path plus the language code.
                // For example, with languageCode "TC" the address ends in
                // "ptRouteLineDisclaimerHtml.php?lang=TC". It is rebuilt on each click, so a
                // language change shows up on the next visit.
                val url = StringUtil.concat3(Main.hkeServerUrl,
                    "et/ptRouteLineDisclaimerHtml.php?lang=",
                    Main.languageCode)
                // The URL is logged before loading, so the logged address is the one passed to
                // loadUrl.
                SpecialEffectsUtils.logConcat("[srlv] url: ", url)
                (requestHolder.method as WebView).loadUrl(url)
                (routeLine.activity as MainActivity).setupWebView(requestHolder.method as WebView)
                // applyLayoutStyles runs before the two explicit background colours, so for the
                // header and body layouts the colours set next are the last values this branch
                // writes.
                routeLine.applyLayoutStyles()
                (requestHolder.heads as LinearLayout).setBackgroundColor(
                    UiHelper.getColorResource(routeLine.activity as MainActivity, 51))
                (requestHolder.body as LinearLayout).setBackgroundColor(
                    UiHelper.getColorResource(routeLine.activity as MainActivity, 16))
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getRouteLineHolder().rootView,
                    "SettingRouteLineView", "", false
                )
            }

            // Shows a confirmation dialog for clearing settings; nothing is cleared here.
            10 -> {
                // Same dialog layout as case 8, with the clear title. The codes differ: 19 for
                // DialogButtonClickListener and 0 for DialogClickListener. Those codes decide what
                // each button does.
                val dialog = GeneralDialog((host.activity as MainActivity))
                dialog.show(
                    (host.activity as MainActivity).getString(R.string.setting_clear),
                    "",
                    app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.setting_clear),
                        "context.getString(R.string.setting_clear)",
                        (host.activity as MainActivity),
                        R.string.general_cancel,
                        "context.getString(R.string.general_cancel)"),
                    (host.activity as MainActivity).getString(R.string.general_confirm),
                    DialogButtonClickListener(dialog, 19),
                    DialogClickListener(dialog, host, 0), false
                )
            }

            // Opens the location-log viewer in an external app.
            11 -> {
                // The address is testingUrl, the view path, the stored "loc_log_uid" (an empty
                // string if none was saved), "&syscode=", and a request token. createRequestToken
                // is called on each click, so each opened address carries a newly created token.
                val nuUrl = app.text.SharedHelpers.concatNullable5(Main.testingUrl,
                    "et/view_loc_log.php?uid=",
                    UiHelper.getSharedPreferencesStr2((host.activity as MainActivity),
                        "loc_log_uid", ""),
                    "&syscode=",
                    UiHelper.createRequestToken())
                // An intent without a data URI in its constructor. The URI is set on the next line
                // before the activity starts.
                val intent = Intent(Intent.ACTION_VIEW)
                // The nullable concatenation result is parsed as the intent's data URI.
                intent.data = Uri.parse(nuUrl)
                (host.activity as MainActivity).startActivity(intent)
            }

            // Useful-tips page of the shared content view. Cases 15, 16 and 18 use the same view
            // with other page keys.
            12 -> {
                // hasContentView guards creation, so one SettingContentView is shared by all four
                // page cases. Switching pages only changes which page showPage selects.
                if (!(host.activity as MainActivity).hasContentView()) {
                    (host.activity as MainActivity).contentView =
                        SettingContentView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getContentView().showPage("USEFUL_TIPS")
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getContentView().getRootView(),
                    "SettingContentView", "", false
                )
            }

            // Opens the important-notice page through openUrlExternally instead of building an
            // intent here.
            13 -> {
                // The query has the fixed version=3 and the current language code. For example,
                // "EN" gives an address ending "version=3&lang=EN".
                val url = StringUtil.concat3(Main.hkeServerUrl, "et/important_notice.php?version=3&lang=", Main.languageCode)
                UiHelper.openUrlExternally((host.activity as MainActivity), url)
            }

            // Opens a fixed external site with a plain ACTION_VIEW intent; nothing is built from
            // settings.
            14 -> {
                // The address is a constant and does not depend on the language.
                val tdUrl = "https://td.gov.hk"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tdUrl))
                (host.activity as MainActivity).startActivity(intent)
            }

            // Links page of the shared content view, created here if no earlier page case built
            // it.
            15 -> {
                if (!(host.activity as MainActivity).hasContentView()) {
                    (host.activity as MainActivity).contentView = SettingContentView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getContentView().showPage("LINKS")
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getContentView().getRootView(),
                    "SettingContentView", "", false
                )
            }

            // Contact page of the shared content view. It reuses the same instance as cases 12, 15
            // and 18.
            16 -> {
                if (!(host.activity as MainActivity).hasContentView()) {
                    (host.activity as MainActivity).contentView = SettingContentView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getContentView().showPage("CONTACT")
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getContentView().getRootView(), "SettingContentView", "", false
                )
            }

            // Opens the privacy page for the current language.
            17 -> {
                // Defaults to index 1, the same as "EN", so any language code other than EN, TC or
                // SC still gets a valid page address.
                var url_lang = UiHelper.getRouteSetting(1, "SETTING_PRIVACY")
                // Maps the language to the index passed to getRouteSetting. For example, "SC"
                // picks 3 and "TC" picks 2. "EN" reassigns 1, which leaves the default unchanged.
                when (Main.languageCode) {
                    "EN" -> url_lang = UiHelper.getRouteSetting(1, "SETTING_PRIVACY")
                    "TC" -> url_lang = UiHelper.getRouteSetting(2, "SETTING_PRIVACY")
                    "SC" -> url_lang = UiHelper.getRouteSetting(3, "SETTING_PRIVACY")
                }
                // The privacy address is set as data on a bare ACTION_VIEW intent, as in case 11.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url_lang)
                (host.activity as MainActivity).startActivity(intent)
            }

            // Accessibility page of the shared content view, created on demand like the other page
            // cases.
            18 -> {
                if (!(host.activity as MainActivity).hasContentView()) {
                    (host.activity as MainActivity).contentView = SettingContentView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getContentView().showPage("ACCESSIBILITY")
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getContentView().getRootView(), "SettingContentView", "", false
                )
            }

            // Feedback screen. Like the car-park screen, it is rewired on every click. The three
            // text fields lose long-click, which stops the long-press text menu from appearing on
            // them. The header container is cleared before the header is re-added, and the rating
            // is reset to 0 so each visit starts with no stars selected.
            19 -> {
                // The FeedbackView is created once and cached on the activity; later clicks reuse
                // it and repeat the wiring below.
                if (((host.activity as MainActivity).feedbackView) == null) {
                    (host.activity as MainActivity).feedbackView =
                        FeedbackView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getFeedbackView().toolbar.showBackButton()

                ((host.activity as MainActivity).getFeedbackView().mainLayout.feedbackNameField as EditText).setLongClickable(false)
                ((host.activity as MainActivity).getFeedbackView().mainLayout.feedbackEmailField as EditText).setLongClickable(false)
                ((host.activity as MainActivity).getFeedbackView().mainLayout.feedbackCommentField as EditText).setLongClickable(false)

                (host.activity as MainActivity).getFeedbackView().toolbar.setLeftButton(
                    ClickListener(
                        20,
                        (host.activity as MainActivity).getFeedbackView()
                    ),
                    R.drawable.back, false, true, 81
                )
                (host.activity as MainActivity).getFeedbackView().toolbar.setContentView(
                    LinearLayout(
                        (host.activity as MainActivity).getFeedbackView().activity
                    )
                )
                ((host.activity as MainActivity).getFeedbackView().mainLayout.feedbackHeaderView as LinearLayout).removeAllViews()
                ((host.activity as MainActivity).getFeedbackView().mainLayout.feedbackHeaderView as LinearLayout).addView(
                    (host.activity as MainActivity).getFeedbackView().toolbar.getHeaderView()
                )

                // Each star view gets a SwitchClickListener carrying its own index and code 18.
                // For example, a row of five stars gets indices 0 to 4, so the listener can tell
                // which star was pressed. The loop runs over starViews.size, so it adapts to
                // however many stars the view holds.
                for (i in 0 until (host.activity as MainActivity).getFeedbackView().starViews.size) {
                    (host.activity as MainActivity).getFeedbackView().starViews[i].setOnClickListener(
                        SwitchClickListener(
                            (host.activity as MainActivity).getFeedbackView(), i,
                            18
                        )
                    )
                }

                (host.activity as MainActivity).getFeedbackView().setRating(0)

                (host.activity as MainActivity).getFeedbackView().setupTitle()
                (host.activity as MainActivity).getFeedbackView().applyColors()
                (host.activity as MainActivity).showScreen(
                    (host.activity as MainActivity).getFeedbackView().getFeedbackView(), "FeedbackView", "", false
                )
            }

            // Language screen. It is created once and rewired on each click. Its rows map to
            // SettingClickListener2 codes 1, 2 and 3, and the back button is code 0. currentLang
            // is copied from Main.languageCode before the labels, styles and selection state are
            // refreshed, so the highlighted row matches the active language.
            20 -> {
                // Created lazily and cached on the activity like the other sub-screens.
                if ((host.activity as MainActivity).langView == null) {
                    (host.activity as MainActivity).langView =
                        SettingLangView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getLangView().presenter.showBackButton()
                (host.activity as MainActivity).getLangView().presenter.setLeftButton(
                    SettingClickListener2((host.activity as MainActivity).getLangView(), 0),
                    R.drawable.back, false, true, 81
                )
                (host.activity as MainActivity).getLangView().presenter.setLeftPanelVisibility(true, false)
                (host.activity as MainActivity).getLangView().presenter.setContentView(LinearLayout((host.activity as MainActivity).getLangView().activity))
                ((host.activity as MainActivity).getLangView().binding.headerContainer as LinearLayout).removeAllViews()
                ((host.activity as MainActivity).getLangView().binding.headerContainer as LinearLayout).addView((host.activity as MainActivity).getLangView().presenter.getHeaderView())
                ((host.activity as MainActivity).getLangView().binding.englishRow as LinearLayout).setOnClickListener(SettingClickListener2((host.activity as MainActivity).getLangView(), 1))
                ((host.activity as MainActivity).getLangView().binding.traditionalChineseRow as LinearLayout).setOnClickListener(SettingClickListener2((host.activity as MainActivity).getLangView(), 2))
                ((host.activity as MainActivity).getLangView().binding.simplifiedChineseRow as LinearLayout).setOnClickListener(SettingClickListener2((host.activity as MainActivity).getLangView(), 3))
                (host.activity as MainActivity).getLangView().currentLang = Main.languageCode
                (host.activity as MainActivity).getLangView().setupLabels()
                (host.activity as MainActivity).getLangView().updateStyles()
                (host.activity as MainActivity).getLangView().updateLangState()
                (host.activity as MainActivity).showScreen((host.activity as MainActivity).getLangView().getSettingLangView(), "SettingLangView", "", false)
            }

            // Font-size screen. The normal, large and extra-large rows map to SettingClickListener
            // codes 1, 2 and 3, and the back button is code 0. updateSelection runs after labels
            // and styles on each visit.
            21 -> {
                // The FontSettingView is built only when none exists yet. Wiring happens on each
                // visit.
                if ((host.activity as MainActivity).fontView == null) {
                    (host.activity as MainActivity).fontView =
                        FontSettingView((host.activity as MainActivity))
                }
                (host.activity as MainActivity).getFontView().tracker.showBackButton()
                (host.activity as MainActivity).getFontView().tracker.setLeftButton(
                    SettingClickListener((host.activity as MainActivity).getFontView(), 0),
                    R.drawable.back, false, true, 81
                )
                (host.activity as MainActivity).getFontView().tracker.setLeftPanelVisibility(true, false)
                (host.activity as MainActivity).getFontView().tracker.setContentView(
                    LinearLayout(
                        (host.activity as MainActivity).getFontView().activity
                    )
                )
                ((host.activity as MainActivity).getFontView().binding.headerContainer as LinearLayout).removeAllViews()
                ((host.activity as MainActivity).getFontView().binding.headerContainer as LinearLayout).addView((host.activity as MainActivity).getFontView().tracker.getHeaderView())
                ((host.activity as MainActivity).getFontView().binding.normalRow as LinearLayout).setOnClickListener(SettingClickListener((host.activity as MainActivity).getFontView(), 1))
                ((host.activity as MainActivity).getFontView().binding.largeRow as LinearLayout).setOnClickListener(SettingClickListener((host.activity as MainActivity).getFontView(), 2))
                ((host.activity as MainActivity).getFontView().binding.extraLargeRow as LinearLayout).setOnClickListener(SettingClickListener((host.activity as MainActivity).getFontView(), 3))
                (host.activity as MainActivity).getFontView().updateLabels()
                (host.activity as MainActivity).getFontView().applyStyles()
                (host.activity as MainActivity).getFontView().updateSelection()
                (host.activity as MainActivity).showScreen((host.activity as MainActivity).getFontView().getRootView(), "SettingFontView", "", false)
            }

            // Plain toggle with no follow-up call.
            22 -> {
                // Flips updateWiFiOnlyEnable and stores it under the key of the same name.
                Main.updateWiFiOnlyEnable = !Main.updateWiFiOnlyEnable
                UiHelper.setSharedPreferencesBoolean(host.activity as MainActivity, "updateWiFiOnlyEnable", Main.updateWiFiOnlyEnable)
            }

            // Switches between regular and elderly mode. A currentMode of 0 becomes 1, and any
            // other value becomes 0. Each branch sets four linked settings together: the mode
            // string preference, the font size, the voiceover flag and its preference, and
            // defaultYesNo. It then restyles the host and builds a spoken description of the new
            // mode.
            23 -> {
                // Assigned exactly once in each branch, which Kotlin's definite-assignment rule
                // requires before the shared call after the if.
                val layout: LinearLayout
                // The heading text, the same talkback_mode_switch string in both branches.
                val title: String
                // The mode-specific sentence, built by filling a placeholder.
                val description: String
                // Only exactly 0 counts as regular mode, so a stored value of 2 would also be
                // treated as non-regular and reset to 0.
                if (Main.currentMode == 0) {
                    // Elderly mode is stored as 1 in memory and as the string "elderly" in
                    // preferences. The two forms must be kept in step wherever else the mode is
                    // read.
                    Main.currentMode = 1
                    // The preference is written before the font and voiceover changes below, so
                    // the stored mode is already updated when they run.
                    UiHelper.setSharedPreferencesString(host.activity as MainActivity, "currentMode", "elderly")
                    // Elderly mode uses font code 'L'; the regular branch uses 'N'.
                    UiHelper.setFontSize('L', host.activity as MainActivity)
                    // Elderly mode turns voiceover on in memory, and the next line turns it on in
                    // preferences.
                    Main.voiceoverEnable = true
                    // Written as the literal true, not as a flipped value, so repeated clicks
                    // cannot leave it inverted.
                    UiHelper.setSharedPreferencesBoolean(host.activity as MainActivity, "voiceoverEnable", true)
                    // Restyling happens after the font size and voiceover flag are set, so the new
                    // styles use the new values.
                    host.applyLayoutStyles()
                    // Elderly mode sets defaultYesNo to "Y"; the regular branch sets "N".
                    Main.defaultYesNo = "Y"

                    // Requires host.headerController to be a DetailLayoutHolder; its modeLayout
                    // receives the description built here.
                    layout = (host.headerController as DetailLayoutHolder).modeLayout
                    // The same heading string is used in both branches; only the description
                    // differs.
                    title = (host.activity as MainActivity).getString(R.string.talkback_mode_switch)
                    // This template contains the "@%" placeholder that is replaced below.
                    val context: String = (host.activity as MainActivity).getString(R.string.talkback_current_switch)
                    // Replaces every "@%" in the template with the text checkedResString returns
                    // for the elderly-mode string. For example, a template "Now: @%" would become
                    // "Now: " followed by that label.
                    description = context.replace(
                        "@%",
                        app.text.SharedHelpers.checkedResString(context,
                            "context.getString(R.stri\u2026.talkback_current_switch)", (host.activity as MainActivity),
                            R.string.setting_mode_elderly,
                            "context.getString(R.string.setting_mode_elderly)")
                    )
                } else {
                    // Regular mode is stored as 0 in memory and as the string "regular" in
                    // preferences.
                    Main.currentMode = 0
                    // The preference is written first, matching the order of the elderly branch.
                    UiHelper.setSharedPreferencesString(host.activity as MainActivity, "currentMode", "regular")
                    // Regular mode uses font code 'N'.
                    UiHelper.setFontSize('N', host.activity as MainActivity)
                    // Regular mode turns voiceover off in memory, and the next line turns it off
                    // in preferences.
                    Main.voiceoverEnable = false
                    // Written as the literal false, mirroring the elderly branch.
                    UiHelper.setSharedPreferencesBoolean(host.activity as MainActivity, "voiceoverEnable", false)
                    // Restyling happens after the font and voiceover values change, as in the
                    // elderly branch.
                    host.applyLayoutStyles()
                    // Regular mode sets defaultYesNo to "N".
                    Main.defaultYesNo = "N"

                    // Same target layout as the elderly branch, so the same DetailLayoutHolder
                    // cast applies.
                    layout = (host.headerController as DetailLayoutHolder).modeLayout
                    // The heading is identical in both branches.
                    title = (host.activity as MainActivity).getString(R.string.talkback_mode_switch)
                    // The template is re-read here because the elderly branch's local is out of
                    // scope.
                    val context: String = (host.activity as MainActivity).getString(R.string.talkback_current_switch)
                    // Fills the placeholder with the regular-mode label instead of the elderly
                    // one.
                    description = context.replace(
                        "@%",
                        app.text.SharedHelpers.checkedResString(context,
                            "context.getString(R.stri\u2026.talkback_current_switch)", (host.activity as MainActivity),
                            R.string.setting_mode_normal,
                            "context.getString(R.string.setting_mode_normal)")
                    )
                }
                // Runs for both branches. It passes the title, a space-newline separator and the
                // description together with the mode layout.
                app.text.SharedHelpers.setJoinedDescription(title, " \n", description, layout)
                // The host's voiceover labels are refreshed last, after the mode, voiceover flag
                // and styles have all changed.
                host.refreshVoiceoverLabels()
            }

            // Voiceover on/off screen. Unlike most screens here, it is wired only once, when it is
            // first created. Later visits only reapply labels and icons.
            24 -> {
                // Only the first creation wires the back button (code 0), the two option rows
                // (codes 1 and 2), their content descriptions and the voiceover state.
                if ((host.activity as MainActivity).speakView == null) {
                    (host.activity as MainActivity).speakView =
                        SettingSpeakView((host.activity as MainActivity))
                    (host.activity as MainActivity).getSpeakView()
                        .toolbar.showBackButton()
                    (host.activity as MainActivity).getSpeakView().toolbar.setLeftButton(
                        SettingVoiceoverClickListener(
                            (host.activity as MainActivity).getSpeakView(),
                            0
                        ),
                        R.drawable.back, false, true, 81
                    )
                    (host.activity as MainActivity).getSpeakView().toolbar.setLeftPanelVisibility(true, false)
                    (host.activity as MainActivity).getSpeakView().toolbar.setContentView(LinearLayout((host.activity as MainActivity).getSpeakView().activity))
                    (host.activity as MainActivity).getSpeakView().binding.container.removeAllViews()
                    (host.activity as MainActivity).getSpeakView().binding.container.addView((host.activity as MainActivity).getSpeakView().toolbar.getHeaderView())
                    (host.activity as MainActivity).getSpeakView().binding.footerRow.setOnClickListener(SettingVoiceoverClickListener((host.activity as MainActivity).getSpeakView(), 1))
                    (host.activity as MainActivity).getSpeakView().binding.footerRow.contentDescription = if (Main.voiceoverEnable) {
                        (host.activity as MainActivity).getSpeakView().activity.getString(R.string.talkback_selected)
                    } else {
                        // When voiceover is off, the "on" row is described as the "on" text joined
                        // with the button text. When voiceover is on, it is described as selected.
                        // These descriptions are set only at creation, so they reflect the flag at
                        // that moment.
                        StringUtil.concat2((host.activity as MainActivity).getSpeakView().activity.getString(R.string.general_on), (host.activity as MainActivity).getSpeakView().activity.getString(R.string.talkback_button))
                    }
                    (host.activity as MainActivity).getSpeakView().binding.rowTwo.setOnClickListener(SettingVoiceoverClickListener((host.activity as MainActivity).getSpeakView(), 2))
                    (host.activity as MainActivity).getSpeakView().binding.rowTwo.contentDescription = if (!Main.voiceoverEnable) {
                        (host.activity as MainActivity).getSpeakView().activity.getString(R.string.talkback_selected)
                    } else {
                        // The "off" row mirrors the "on" row: it is described as selected when
                        // voiceover is off, and as "off" plus button otherwise.
                        StringUtil.concat2((host.activity as MainActivity).getSpeakView().activity.getString(R.string.general_off), (host.activity as MainActivity).getSpeakView().activity.getString(R.string.talkback_button))
                    }
                    (host.activity as MainActivity).getSpeakView().applyLabels()
                    (host.activity as MainActivity).getSpeakView().applyIcons()
                    (host.activity as MainActivity).getSpeakView().updateVoiceoverState()
                } else {
                    (host.activity as MainActivity).getSpeakView().applyLabels()
                    (host.activity as MainActivity).getSpeakView().applyIcons()
                }

                (host.activity as MainActivity).showScreen((host.activity as MainActivity).getSpeakView().getMainLayout(), "SettingSpeakView", "", false)
            }

            // Voiceover detail screen, bound by hand from an inflated layout.
            25 -> {
                // The whole build runs only while no voiceoverView is cached. A successful build
                // returns from onClick inside the block, so the two calls after the if run only on
                // later visits.
                if ((host.activity as MainActivity).voiceoverView == null) {
                    // A fresh, unbound view object; it is not stored on the activity until every
                    // child is found.
                    val voiceoverView = SettingsVoiceoverView()
                    // The activity is set before binding so the object has it when the header
                    // controller and show call run.
                    voiceoverView.activity = (host.activity as MainActivity)
                    // Inflated with a null parent and false for attaching, so the root view is not
                    // added to any container here.
                    val view = app.text.SharedHelpers.inflateLayout((host.activity as MainActivity), "from(context)",
                        R.layout.setting_voiceover_view, null, false)
                    // Bind every child view; the first one missing aborts with its resource name
                    var missingId = R.id.setting_notification_heavy_traffic_switch
                    // A labelled run block lets each failed lookup leave with return@bind. Control
                    // then reaches the throw, with missingId naming the lookup that returned null.
                    run bind@{
                        val heavyTrafficNotificationSwitch = ViewFinder.findChildView(view,
                            R.id.setting_notification_heavy_traffic_switch) as Switch? ?: return@bind
                        // missingId is updated before each lookup, so at any exit it holds the id
                        // of the lookup that just failed.
                        missingId = R.id.setting_notification_railway_incident_switch
                        val railwayIncidentNotificationSwitch = ViewFinder.findChildView(view,
                            R.id.setting_notification_railway_incident_switch) as Switch? ?: return@bind
                        missingId = R.id.setting_notification_road_incident_switch
                        val roadIncidentNotificationSwitch = ViewFinder.findChildView(view,
                            R.id.setting_notification_road_incident_switch) as Switch? ?: return@bind
                        // The header container that later receives the toolbar's header view when
                        // the screen is shown.
                        missingId = R.id.setting_voiceover_header_view
                        val headerView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_header_view) as LinearLayout? ?: return@bind
                        missingId = R.id.setting_voiceover_heavy_traffic_switch_label
                        val heavyTrafficSwitchLabel = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_heavy_traffic_switch_label) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_heavy_traffic_switch_view
                        val heavyTrafficSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_heavy_traffic_switch_view) as LinearLayout? ?: return@bind
                        missingId = R.id.setting_voiceover_other_news_switch_label
                        val otherNewsSwitchLabel = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_other_news_switch_label) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_other_news_switch_view
                        val otherNewsSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_other_news_switch_view) as LinearLayout? ?: return@bind
                        missingId = R.id.setting_voiceover_other_weather_switch_label
                        val otherWeatherSwitchLabel = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_other_weather_switch_label) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_other_weather_switch_view
                        val otherWeatherSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_other_weather_switch_view) as LinearLayout? ?: return@bind
                        missingId = R.id.setting_voiceover_railway_incident_switch_label
                        val railwayIncidentSwitchLabel = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_railway_incident_switch_label) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_railway_incident_switch_view
                        val railwayIncidentSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_railway_incident_switch_view) as LinearLayout? ?: return@bind
                        // The two read-details labels are bound as separate fields, label0 then
                        // label1, in the order the binding constructor expects.
                        missingId = R.id.setting_voiceover_read_details_label0
                        val readDetailsLabel0 = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_details_label0) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_read_details_label1
                        val readDetailsLabel1 = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_details_label1) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_read_news_switch
                        val readNewsSwitch = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_news_switch) as Switch? ?: return@bind
                        missingId = R.id.setting_voiceover_read_news_switch_label0
                        val readNewsSwitchLabel0 = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_news_switch_label0) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_read_news_switch_label1
                        val readNewsSwitchLabel1 = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_news_switch_label1) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_read_news_switch_view
                        val readNewsSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_read_news_switch_view) as LinearLayout? ?: return@bind
                        missingId = R.id.setting_voiceover_road_incident_switch_label
                        val roadIncidentSwitchLabel = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_road_incident_switch_label) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_road_incident_switch_view
                        val roadIncidentSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_road_incident_switch_view) as LinearLayout? ?: return@bind
                        // The main voiceover switch; it is passed to the binding together with its
                        // row view found below.
                        missingId = R.id.setting_voiceover_switch
                        val voiceoverSwitch = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_switch) as Switch? ?: return@bind
                        missingId = R.id.setting_voiceover_switch_label0
                        // The result is not kept. The lookup only checks that the label exists,
                        // and a missing one still aborts with its id.
                        ViewFinder.findChildView(view,
                            R.id.setting_voiceover_switch_label0) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_switch_label1
                        // Checked for presence like label0 and likewise not passed to the binding.
                        ViewFinder.findChildView(view,
                            R.id.setting_voiceover_switch_label1) as TextView? ?: return@bind
                        missingId = R.id.setting_voiceover_switch_view
                        val voiceoverSwitchView = ViewFinder.findChildView(view,
                            R.id.setting_voiceover_switch_view) as LinearLayout? ?: return@bind
                        // The inflated root itself must be a LinearLayout; it becomes the
                        // binding's root-layout field.
                        val rootLayout = view as LinearLayout
                        missingId = R.id.sound_other_news_switch
                        // The two sound switches are looked up after the root cast and are passed
                        // last to the binding.
                        val otherNewsSoundSwitch = ViewFinder.findChildView(view,
                            R.id.sound_other_news_switch) as Switch? ?: return@bind
                        missingId = R.id.sound_other_weather_switch
                        val otherWeatherSoundSwitch = ViewFinder.findChildView(view,
                            R.id.sound_other_weather_switch) as Switch? ?: return@bind
                        // Arguments are positional and must match SettingVoiceoverBinding's
                        // constructor order. Swapping two views of the same type would compile but
                        // bind the wrong views.
                        voiceoverView.mainLayout = SettingVoiceoverBinding(heavyTrafficNotificationSwitch,
                            railwayIncidentNotificationSwitch, roadIncidentNotificationSwitch, headerView,
                            heavyTrafficSwitchLabel, heavyTrafficSwitchView, otherNewsSwitchLabel,
                            otherNewsSwitchView, otherWeatherSwitchLabel, otherWeatherSwitchView,
                            railwayIncidentSwitchLabel, railwayIncidentSwitchView, readDetailsLabel0,
                            readDetailsLabel1, readNewsSwitch, readNewsSwitchLabel0, readNewsSwitchLabel1,
                            readNewsSwitchView, roadIncidentSwitchLabel, roadIncidentSwitchView,
                            voiceoverSwitch, voiceoverSwitchView, rootLayout, otherNewsSoundSwitch,
                            otherWeatherSoundSwitch)
                        // The toolbar is created only after binding succeeds. The view is cached
                        // on the activity next, so a failed bind leaves voiceoverView null and the
                        // next click tries again.
                        voiceoverView.toolbar = HeaderController((host.activity as MainActivity))
                        (host.activity as MainActivity).voiceoverView = voiceoverView
                        (host.activity as MainActivity).getVoiceoverView().show("settingView")
                        (host.activity as MainActivity).showScreen((host.activity as MainActivity).getVoiceoverView().getVoiceoverView(), "SettingVoiceOverView", "", false)
                        // Returns from onClick, not just from the block, so the show calls after
                        // the if do not run a second time.
                        return
                    }
                    // Reached only when some lookup returned null. getResourceName turns the
                    // stored id into its resource name for the message.
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                }

                (host.activity as MainActivity).getVoiceoverView().show("settingView")
                (host.activity as MainActivity).showScreen((host.activity as MainActivity).getVoiceoverView().getVoiceoverView(), "SettingVoiceOverView", "", false)
            }

            // Incident-notification settings screen.
            26 -> {
                // Full wiring happens only when the holder is first created as a ScreenHolder with
                // code 15. Later clicks only rebind labels and settings.
                if ((host.activity as MainActivity).notificationView == null) {
                    (host.activity as MainActivity).notificationView = ScreenHolder((host.activity as MainActivity), 15)
                    // The newly created holder, read back through the activity getter.
                    val notificationView = (host.activity as MainActivity).getNotificationView()
                    // secondary is set to "settingView", the same tag case 25 passes to show.
                    notificationView.secondary = "settingView"
                    (notificationView.tertiary as HeaderController).showBackButton()
                    (notificationView.tertiary as HeaderController).setLeftButton(
                        SettingToggleClickListener(notificationView, 0),
                        R.drawable.back, false, true, 81
                    )
                    (notificationView.tertiary as HeaderController).setLeftPanelVisibility(true, false)
                    (notificationView.tertiary as HeaderController).setContentView(LinearLayout(notificationView.owner as MainActivity))
                    (notificationView.tertiary as HeaderController).setHeaderLabel((notificationView.owner as MainActivity).getString(R.string.setting_incident_notification))
                    // The holder's primary field holds twelve switches. Their listener codes are 7
                    // to 12 for the first six and 1 to 6 for the next six, so each code from 1 to
                    // 12 is used once. Each switch's checked state is set from its own Main flag
                    // so it opens matching the stored state.
                    val primary = notificationView.primary as NotificationSettingBinding
                    // The header is appended without clearing the container first. That is only
                    // sound because this runs once per holder.
                    primary.containerLayout.addView((notificationView.tertiary as HeaderController).getHeaderView())
                    (primary.confirmButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 7))
                    (primary.secondaryButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 8))
                    (primary.borderView as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 9))
                    (primary.primaryButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 10))
                    (primary.dividerView as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 11))
                    (primary.tertiaryButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 12))
                    (primary.moreButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 1))
                    (primary.resetButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 2))
                    (primary.quaternaryButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 3))
                    (primary.helpView as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 4))
                    (primary.separatorView as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 5))
                    (primary.actionButton as Switch).setOnClickListener(SettingToggleClickListener(notificationView, 6))
                    (primary.confirmButton as Switch).isChecked = Main.incidentEnable
                    (primary.secondaryButton as Switch).isChecked = Main.notificationMyNewsEnable
                    (primary.borderView as Switch).isChecked = Main.notificationRoadIncident
                    (primary.primaryButton as Switch).isChecked = Main.notificationHeavyTraffic
                    (primary.dividerView as Switch).isChecked = Main.notificationRailwayIncident
                    (primary.tertiaryButton as Switch).isChecked = Main.notificationOtherNews
                    (primary.moreButton as Switch).isChecked = Main.notificationWeather
                    (primary.resetButton as Switch).isChecked = Main.notificationTD
                    (primary.quaternaryButton as Switch).isChecked = Main.notificationPublicTransport
                    (primary.helpView as Switch).isChecked = Main.notificationTrafficArrangement
                    (primary.separatorView as Switch).isChecked = Main.notificationEvents
                    (primary.actionButton as Switch).isChecked = Main.notificationRoadworks
                    // Labels are bound after the checked states are set, on first creation as in
                    // the else branch.
                    notificationView.bindNotificationLabels()
                    // bindNotificationSettings runs last, both on creation and on later visits.
                    notificationView.bindNotificationSettings()
                } else {
                    (host.activity as MainActivity).getNotificationView().bindNotificationLabels()
                    (host.activity as MainActivity).getNotificationView().bindNotificationSettings()
                }

                (host.activity as MainActivity).showScreen((host.activity as MainActivity).getNotificationView().getMainLayout(), "SettingNotificationView", "", false)
            }

            // Passes the mode name "HEADLINE" to the host; case 28 passes "PREVIEW".
            27 -> host.setOblaLioMode("HEADLINE")

            // The alternative mode name for the same host call.
            28 -> host.setOblaLioMode("PREVIEW")

            else -> { // location log
                // Turning the location log on needs both location permission and location
                // services. Turning it off needs neither.
                if (!Main.logEnable) {
                    // Both checks must pass before the flag flips. The permission failure is
                    // tested first below, so when both checks fail only the permission dialog
                    // appears.
                    if ((host.activity as MainActivity).hasLocationPermission() && (host.activity as MainActivity).isLocationServiceOn()) {
                        // Known to be false here, so this always turns the log on.
                        Main.logEnable = !Main.logEnable
                        // Stored before updateLogState, so the log state is updated after the new
                        // value is saved.
                        UiHelper.setSharedPreferencesBoolean((host.activity as MainActivity), "logEnable", Main.logEnable)
                        (host.activity as MainActivity).updateLogState()
                        // The debug line shows the new flag and the stored uid, or an empty string
                        // if no uid has been saved.
                        UiHelper.logDebug("[location service] logEnable: ${Main.logEnable} | uid: ${UiHelper.getSharedPreferencesStr2(host.activity as MainActivity, "loc_log_uid", "")}")
                    } else {
                        // Clicking a Switch toggles its checked state before the click listener
                        // runs. The log did not turn on, so the switch is unchecked to match.
                        if (!(host.activity as MainActivity).hasLocationPermission()) {
                            (host.headerController as DetailLayoutHolder).noteSwitch.isChecked = false
                            // The permission dialog uses button code 21 and the two-argument
                            // DialogClickListener(host, dialog), and the last argument is true.
                            val dialog = GeneralDialog((host.activity as MainActivity))
                            dialog.show(
                                (host.activity as MainActivity).getString(R.string.setting_log),
                                app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.setting_log),
                                    "context.getString(R.string.setting_log)",
                                    (host.activity as MainActivity),
                                    R.string.setting_location_log,
                                    "context.getString(R.string.setting_location_log)"),
                                (host.activity as MainActivity).getString(R.string.general_cancel),
                                app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.general_cancel),
                                    "context.getString(R.string.general_cancel)",
                                    (host.activity as MainActivity),
                                    R.string.setting_location2,
                                    "context.getString(R.string.setting_location2)"),
                                DialogButtonClickListener(dialog, 21),
                                DialogClickListener(host, dialog), true
                            )
                        } else if (!(host.activity as MainActivity).isLocationServiceOn()) {
                            (host.headerController as DetailLayoutHolder).noteSwitch.isChecked = false
                            // The service-off dialog has the same texts as the permission dialog
                            // but different codes: 22, and 3 for the three-argument
                            // DialogClickListener.
                            val dialog = GeneralDialog((host.activity as MainActivity))
                            // Shown only when permission is granted but location services are off.
                            dialog.show(
                                (host.activity as MainActivity).getString(R.string.setting_log),
                                app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.setting_log),
                                    "context.getString(R.string.setting_log)",
                                    (host.activity as MainActivity),
                                    R.string.setting_location_log,
                                    "context.getString(R.string.setting_location_log)"),
                                (host.activity as MainActivity).getString(R.string.general_cancel),
                                app.text.SharedHelpers.checkedResString((host.activity as MainActivity).getString(R.string.general_cancel),
                                    "context.getString(R.string.general_cancel)",
                                    (host.activity as MainActivity),
                                    R.string.setting_location2,
                                    "context.getString(R.string.setting_location2)"),
                                DialogButtonClickListener(dialog, 22),
                                DialogClickListener(dialog, host, 3), true
                            )
                        }
                    }
                } else {
                    // Turning off is unconditional: the flag is flipped from true to false and
                    // stored, then the log state is updated.
                    Main.logEnable = !Main.logEnable
                    // Written before updateLogState, matching the order used when turning the log
                    // on.
                    UiHelper.setSharedPreferencesBoolean((host.activity as MainActivity), "logEnable", Main.logEnable)
                    (host.activity as MainActivity).updateLogState()
                }
            }
        }
    }
}
