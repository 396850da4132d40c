package com.galbefen

import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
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
 * Jobs 54, 55 and 6 (by hand): the settings page the home page's settings button opens, its rows
 * (SettingClickListener3 on the page's holder) and the pages and dialogs they open.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    /** The home screen, its settings button pressed: the settings page's holder. */
    private fun settings(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ClickHandler(main.homeView, 0).onClick(View(main))
        return main
    }

    private fun row(main: MainActivity, action: Int) = SettingClickListener3(main.activityHolder, action).onClick(View(main))

    /**
     * One home screen (a second MainActivity in the same test JVM trips the home page's shortcut
     * pager), its settings rows in turn.
     */
    @Test
    fun settingsRowsWork() {
        val main = settings()

        // Font: the large and the small rows set the font size.
        row(main, 21)
        assertEquals("SettingFontView", main.currentViewName())
        main.currentView()!!.findViewById<View>(R.id.setting_font_large_view).performClick()
        assertEquals(Main.largeFontScale, Main.fontScale, 0f)
        main.currentView()!!.findViewById<View>(R.id.setting_font_small_view).performClick()
        assertEquals(Main.smallFontScale, Main.fontScale, 0f)

        // Route line: the disclaimer page loads and the switch flips the stored choice.
        val before = Main.showRouteLine
        row(main, 9)
        assertEquals("SettingRouteLineView", main.currentViewName())
        val page = main.currentView()!!
        val web = page.findViewById<WebView>(R.id.setting_route_line_web_view)
        assertEquals(Main.hkeServerUrl + "et/ptRouteLineDisclaimerHtml.php?lang=" + Main.languageCode, shadowOf(web).lastLoadedUrl)
        page.findViewById<Switch>(R.id.setting_route_line_switch).performClick()
        assertEquals(!before, Main.showRouteLine)
        assertEquals(!before, UiHelper.getSharedPreferencesBoolean(main, "showRouteLine", before))

        // Job 55: the useful tips page.
        row(main, 12)
        assertEquals("SettingContentView", main.currentViewName())
        assertEquals(Main.hkeServerUrl + "et/useful_tips_em.php?lang=" + Main.languageCode, shadowOf(main.getContentView().binding.webView).lastLoadedUrl)

        // Clear history, confirmed: the search history is empty.
        UiHelper.executeSql("INSERT INTO e_keywordsearch_history (keyword) VALUES (?)", arrayListOf(hashMapOf('s' to "central")))
        assertTrue(UiHelper.executeSql("SELECT * FROM e_keywordsearch_history", null).isNotEmpty())
        row(main, 10)
        confirm(main)
        assertTrue(UiHelper.executeSql("SELECT * FROM e_keywordsearch_history", null).isEmpty())

        // Job 6 by hand: the PT DB download, confirmed, downloads the database again (getFile) and
        // puts it in place (once the one the start downloads is in).
        waitFor { Main.transportDatabase != null && !Main.isOfflineDbProcessing }
        val inPlace = Main.transportDatabase
        val asked = StubServer.shared().served().count { it.startsWith("EMAPI getFile ") }
        row(main, 8)
        confirm(main)
        waitFor { Main.transportDatabase !== inPlace }
        assertEquals(asked + 1, StubServer.shared().served().count { it.startsWith("EMAPI getFile ") })
        assertTrue(UiHelper.tableExists("TROUTE", Main.transportDatabase))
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
        labels(root).single { it.text == main.getString(R.string.general_confirm) }.performClick()
    }
}
