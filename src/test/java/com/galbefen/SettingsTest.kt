package com.galbefen

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import app.cache.callbacks.RoadworkCache
import app.home.ClickHandler
import app.settings.SettingClickListener3
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The settings page the home page's settings button opens, its rows
 * (SettingClickListener3 on the page's holder) and the pages and dialogs they open.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /** The home screen, its settings button pressed: the settings page. */
    private fun settings(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
        val found = ArrayList<View>()
        main.currentView!!.findViewsWithText(found, main.getString(R.string.setting_header) + main.getString(R.string.talkback_button),
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        tapOnScreen(found.single())
        settingsPage = main.currentView!!
        return main
    }

    private lateinit var settingsPage: View

    /** The settings page's row of each SettingClickListener3 action these tests use. */
    private val rows = mapOf(21 to R.id.setting_view_group_layout, 9 to R.id.setting_view_footer_layout,
        12 to R.id.setting_view_privacy_row_layout, 20 to R.id.setting_view_row_layout, 18 to R.id.setting_view_link_layout,
        17 to R.id.setting_view_privacy_layout, 19 to R.id.setting_view_link_footer_layout, 10 to R.id.setting_view_action_layout,
        8 to R.id.setting_view_icon_layout, 26 to R.id.setting_view_detail_layout_two)

    /** The settings page's row tapped. */
    private fun row(main: MainActivity, action: Int) = reach(settingsPage.findViewById(rows.getValue(action)))

    /** The settings page's [view], tapped on the screen once drags of the page's scroll view (down or up) show it. */
    private fun reach(view: View) {
        dragInto(settingsPage.findViewById(R.id.setting_view_scroll_view)) { view }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /**
     * One home screen (a second MainActivity in the same test JVM trips the home page's shortcut
     * pager), its settings rows in turn.
     */
    @Test
    fun settingsRowsWork() {
        var main = settings()

        // Font: the large and the small rows set the font size.
        row(main, 21)
        assertEquals("SettingFontView", main.currentViewName())
        ShadowLooper.idleMainLooper()
        tapOnScreen(main.currentView()!!.findViewById<View>(R.id.setting_font_large_view))
        assertEquals(Main.largeFontScale, Main.fontScale, 0f)
        // Kept where Main reads it at the start: the mode's own key.
        val fontKey = if (Main.currentMode == 1) "e_fontSize" else "r_fontSize"
        assertEquals("large", UiHelper.getSharedPreferencesStr2(main, fontKey, ""))
        tapOnScreen(main.currentView()!!.findViewById<View>(R.id.setting_font_small_view))
        assertEquals(Main.smallFontScale, Main.fontScale, 0f)
        assertEquals("small", UiHelper.getSharedPreferencesStr2(main, fontKey, ""))
        // The back key goes back to the settings page, then home.
        main.onBackPressed()
        assertEquals("settingView", main.currentViewName())
        main.onBackPressed()
        // The pages that size their texts by Main.fontAdjust follow it: the home search's current location
        // title (which shows once the app may read the location).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        tapOnScreen(main.homeView.homeSearch.mainLayout.homeSearchGo)
        val search = ShadowDialog.getLatestDialog()
        val title = search.findViewById<TextView>(R.id.quick_search_current_Location_label)
        assertTrue(title.isShown)
        assertEquals(main.resources.getDimension(R.dimen.font_size_large) * Main.smallFontScale, title.textSize, 1f)
        search.dismiss()
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        settings(main)

        // Route line: the disclaimer page loads and the switch flips the stored choice.
        val before = Main.showRouteLine
        row(main, 9)
        assertEquals("SettingRouteLineView", main.currentViewName())
        val page = main.currentView()!!
        val web = page.findViewById<WebView>(R.id.setting_route_line_web_view)
        assertEquals(Main.hkeServerUrl + "et/ptRouteLineDisclaimerHtml.php?lang=" + Main.languageCode, shadowOf(web).lastLoadedUrl)
        tapOnScreen(page.findViewById<Switch>(R.id.setting_route_line_switch))
        assertEquals(!before, Main.showRouteLine)
        assertEquals(!before, UiHelper.getSharedPreferencesBoolean(main, "showRouteLine", before))

        main.onBackPressed()
        // The notifications row; its My News and weather switches, each with its word, are kept.
        row(main, 26)
        assertEquals("SettingNotificationView", main.currentViewName())
        assertEquals(main.getString(R.string.general_weather), main.currentView()!!.findViewById<TextView>(R.id.setting_notification_weather_switch_label).text.toString())
        val myNews = main.currentView()!!.findViewById<Switch>(R.id.setting_notification_my_news_switch)
        val weather = main.currentView()!!.findViewById<Switch>(R.id.setting_notification_weather_switch)
        val was = myNews.isChecked to weather.isChecked
        // In the page's scroll view.
        val rows = generateSequence(weather.parent as? View) { it.parent as? View }.first { it is android.widget.ScrollView }
        dragTo(rows, myNews)
        dragInto(rows) { weather }
        assertEquals(!was.first, UiHelper.getSharedPreferencesBoolean(main, "notificationMyNewsEnable", was.first))
        assertEquals(!was.second, UiHelper.getSharedPreferencesBoolean(main, "notificationWeather", was.second))

        // The useful tips page.
        main.onBackPressed()
        row(main, 12)
        assertEquals("SettingContentView", main.currentViewName())
        assertEquals(Main.hkeServerUrl + "et/useful_tips_em.php?lang=" + Main.languageCode, shadowOf(main.getContentView().binding.webView).lastLoadedUrl)

        main.onBackPressed()
        // The language row's traditional Chinese row sets the language and stores it; English again after.
        row(main, 20)
        assertEquals("SettingLangView", main.currentViewName())
        tapOnScreen(main.getLangView().binding.traditionalChineseRow)
        assertEquals("TC", Main.languageCode)
        assertEquals("TC", UiHelper.getSharedPreferencesStr2(main, "lang", ""))
        // Once the change has settled (roadworks fetched again, screen recreated), no Loading and, 30 s on, no Timeout dialog stays.
        val roadworks = RoadworkCache.lastResult
        waitFor(clockMs = 1000) { main.isDestroyed && RoadworkCache.lastResult != roadworks }
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(!main.loadingDialog.isShowing && views(ShadowDialog.getLatestDialog().window!!.decorView).none { (it as? TextView)?.text == main.getString(R.string.general_timeout) })
        main = settings(Main.mainActivity!!)
        row(main, 20)
        tapOnScreen(main.getLangView().binding.englishRow)
        assertEquals("EN", Main.languageCode)
        assertEquals("EN", UiHelper.getSharedPreferencesStr2(main, "lang", ""))
        // The screen recreated in English, its settings page opened again.
        val english = main
        waitFor(clockMs = 1000) { english.isDestroyed && Main.mainActivity !== english }
        main = settings(Main.mainActivity!!)

        // The accessibility page in the language set.
        row(main, 18)
        main.onBackPressed()
        assertEquals("file:///android_asset/wa_en.htm", shadowOf(main.getContentView().binding.webView).lastLoadedUrl)
        // The privacy row opens the policy's address of the app's settings.
        row(main, 17)
        assertEquals(StubServer.shared().baseUrl() + "et/privacy.php?lang=EN", shadowOf(main).nextStartedActivity.data.toString())
        // The feedback page: its rating and its fields.
        row(main, 19)
        assertEquals("FeedbackView", main.currentViewName())
        val feedback = main.getFeedbackView().mainLayout
        assertEquals(main.getString(R.string.feedback_rate), feedback.feedbackRateLabel.text.toString())
        assertEquals(main.getString(R.string.feedback_name_hint), (feedback.feedbackNameField as EditText).hint.toString())

        main.onBackPressed()
        // Clear history, confirmed: the search history is empty.
        UiHelper.executeSql("INSERT INTO e_keywordsearch_history (keyword) VALUES (?)", arrayListOf(hashMapOf('s' to "central")))
        assertTrue(UiHelper.executeSql("SELECT * FROM e_keywordsearch_history", null).isNotEmpty())
        row(main, 10)
        confirm(main)
        assertTrue(UiHelper.executeSql("SELECT * FROM e_keywordsearch_history", null).isEmpty())

        // ETA auto-refresh and the eATS button turned over and stored; the log mode page keeps the mode picked.
        val eta = Main.eTARefreshEnable
        val eats = Main.eATSmodeEnable
        reach(settingsPage.findViewById(R.id.setting_view_eta_switch))
        reach(settingsPage.findViewById(R.id.setting_view_eats_switch))
        assertEquals(!eta, UiHelper.getSharedPreferencesBoolean(main, "eTARefresh", eta))
        assertEquals(!eats, UiHelper.getSharedPreferencesBoolean(main, "eATSmode", eats))
        // The location log row's tap tells what the log is.
        reach(settingsPage.findViewById(R.id.setting_view_note_layout))
        val told = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(told, main.getString(R.string.setting_log_detail), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, told.size)
        // The car park row's page shows its two rows (it showed only its header); the non-private one is stored.
        ShadowDialog.getLatestDialog().dismiss()
        reach(settingsPage.findViewById(R.id.setting_view_extra_layout))
        tapOnScreen(views(main.currentView()!!).first { it.isShown && views(it).any { l -> (l as? TextView)?.text == main.getString(R.string.setting_carpark_non_private) } && it.hasOnClickListeners() })
        assertEquals(false, UiHelper.getSharedPreferencesBoolean(main, "shortTermParkPrivate", true))
        main.onBackPressed()
        reach(settingsPage.findViewById(R.id.setting_view_log_mode_layout))
        assertEquals("SettingLogModeView", main.currentViewName())
        // The row that shows the word Visual (the page's four rows had no word).
        tapOnScreen(views(main.currentView()!!).first { it.hasOnClickListeners() && views(it).any { l -> (l as? TextView)?.text == main.getString(R.string.log_mode_visual) } })
        assertEquals("visual", UiHelper.getSharedPreferencesStr2(main, "logMode", ""))
        // "Special" asks for its ID in a field (it crashed: the dialog's field was no text field); confirmed, both are stored.
        tapOnScreen(views(main.currentView()!!).first { it.hasOnClickListeners() && views(it).any { l -> (l as? TextView)?.text == main.getString(R.string.log_mode_special) } })
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.general_2_buttons_with_field_dialog_field).setText("T42")
        tapOnScreen(ShadowDialog.getLatestDialog().findViewById<View>(R.id.general_2_buttons_with_field_dialog_label2))
        assertEquals("special" to "T42", UiHelper.getSharedPreferencesStr2(main, "logMode", "") to UiHelper.getSharedPreferencesStr2(main, "logModeID", ""))

        // By hand: the PT DB download, confirmed, downloads the database again (getFile) and
        // puts it in place (once the one the start downloads is in).
        waitFor { Main.transportDatabase != null && !Main.isOfflineDbProcessing }
        val inPlace = Main.transportDatabase
        val asked = StubServer.shared().served().count { it.startsWith("EMAPI getFile ") }
        main.onBackPressed()
        row(main, 8)
        confirm(main)
        waitFor { Main.transportDatabase !== inPlace }
        assertEquals(asked + 1, StubServer.shared().served().count { it.startsWith("EMAPI getFile ") })
        assertTrue(UiHelper.tableExists("TROUTE", Main.transportDatabase))

        // The incident notification switch turned off is stored, and the screen's popups stay: back
        // home, a long press on the map opens the point's popup. The switch is turned on again after.
        reach(settingsPage.findViewById(R.id.setting_view_enable_switch))
        assertEquals(false, UiHelper.getSharedPreferencesBoolean(main, "oblaLioOnOff", true))
        main.onBackPressed()
        val map = main.homeView.map.mapView
        longPressMiddle(map)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.map_long_press_menu_grid_view) != null }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.map_long_press_menu_grid_view) != null)
        ShadowDialog.getLatestDialog().dismiss()
        settings(main)
        reach(settingsPage.findViewById(R.id.setting_view_enable_switch))
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** The shown dialog's confirm label is pressed. */
    private fun confirm(main: MainActivity) {
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        fun labels(v: View): List<TextView> = when (v) {
            is TextView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
            else -> emptyList()
        }
        tapOnScreen(labels(root).single { it.text == main.getString(R.string.general_confirm) })
    }
}
