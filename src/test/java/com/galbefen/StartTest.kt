package com.galbefen

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Button
import android.widget.ScrollView
import app.util2.UiHelper
import com.galbefen.activity.SplashScreenActivity
import com.galbefen.activity.StartActivity
import com.galbefen.activity.TipsPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import com.google.firebase.FirebaseApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit
import app.settings.TaskRunnable

/**
 * The splash started as the system starts it (with [intent]), and what it starts next: behind its label
 * check, which this build's label does not pass, its next step as its task runs it.
 */
fun splashNext(intent: Intent? = null): Intent {
    val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
    while (shadowOf(splash).nextStartedActivity != null) { } // what earlier screens started
    TaskRunnable(2, splash, null).run()
    return shadowOf(splash).nextStartedActivity
}

/** The app starts as a phone starts it: splash, the first-run notice, then the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun splashKeepsItsLabelCheck() {
        // This build's label is none of the four the splash accepts: it shows its error screen
        // and opens nothing.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val page = splash.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) }
        assertTrue(page is ScrollView)
        assertNull(shadowOf(splash).nextStartedActivity)
        // Each of its three rows shows where to get the app, and a tap opens that address.
        for (id in listOf(R.id.splash_error_view_web_en, R.id.splash_error_view_web_sc, R.id.splash_error_view_web_tc)) {
            val row = splash.findViewById<TextView>(id)
            assertTrue(row.text.startsWith("https://"))
            dragTo(page, row)
            val opened = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(row.text.toString(), opened.dataString)
        }
    }

    @Test
    fun tipsPagerButtonsHaveLabelsAndSkipGoesHome() {
        // As the elderly settings' manual row opens it (Common.openTutorial).
        val tips = Robolectric.buildActivity(TipsPagerActivity::class.java).setup().get()
        val skip = tips.findViewById<Button>(R.id.tips_skip_btn)
        assertEquals(tips.getString(R.string.tips_skip), skip.text.toString())
        assertEquals(tips.getString(R.string.tips_next), tips.findViewById<TextView>(R.id.tips_next_tv).text.toString())
        tapOnScreen(skip)
        assertEquals(MainActivity::class.java.name, shadowOf(tips).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstInstallShowsTheNoticeThenHome() {
        // Behind the label check: the splash's next step, on a first install.
        val notice = splashNext()
        assertEquals(StartActivity::class.java.name, notice.component!!.className)

        val start = Robolectric.buildActivity(StartActivity::class.java, notice).setup().get()
        // The header and the linked page's view wait for a link in the notice.
        for (id in listOf(R.id.start_important_notice_header_back_img, R.id.traffic_news_content_webview)) assertFalse(start.findViewById<View>(id).isShown)
        // A link tapped in the notice (its web view hands it to its client) opens its page under the
        // header, whose font size button opens the five text sizes; the back key shows the notice again.
        val noticePage = start.findViewById<android.webkit.WebView>(R.id.start_web_view)
        shadowOf(noticePage).webViewClient.shouldOverrideUrlLoading(noticePage, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("file:///android_asset/data_en_e.htm")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        ShadowLooper.idleMainLooper()
        tapOnScreen(start.findViewById(R.id.start_important_notice_header_font_size_img))
        assertTrue(start.findViewById<View>(R.id.traffic_news_content_zoom_view).isShown)
        backKey(start)
        val startButton = start.findViewById<Button>(R.id.start_button)
        assertEquals(start.getString(R.string.start_button), startButton.text.toString())
        tapOnScreen(startButton)
        assertFalse(UiHelper.getSharedPreferencesBoolean(start, "onInstall", true))
        val home = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        ShadowLooper.idleMainLooper()
        // Over home, the start-up mode page: the elderly mode picked and confirmed is stored; its next page's default closes it.
        assertEquals("StartUpModeSettingView", main.currentViewName)
        for (id in listOf(R.id.start_up_mode_setting_elderly_view, R.id.start_up_mode_setting_confirm_label)) tapOnScreen(main.findViewById(id))
        assertEquals("elderly", UiHelper.getSharedPreferencesStr2(main, "currentMode", ""))
        tapOnScreen(main.findViewById(R.id.start_up_mode_setting_ok_view))
        assertEquals("homeView", main.currentViewName)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottomMenuBar).visibility)
        assertTrue(main.findViewById<View>(R.id.bottomMenu0).isShown)
    }

    /** The start-up mode page's other branches: regular confirmed, then its My News choice opens the My News steps. */
    @Test
    fun startUpModeMyNewsChoiceOpensMyNews() {
        val start = Robolectric.buildActivity(StartActivity::class.java, splashNext()).setup().get()
        tapOnScreen(start.findViewById(R.id.start_button))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        for (id in listOf(R.id.start_up_mode_setting_regular_view, R.id.start_up_mode_setting_confirm_label, R.id.start_up_mode_setting_later_view)) tapOnScreen(main.findViewById(id))
        assertEquals("regular", UiHelper.getSharedPreferencesStr2(main, "currentMode", ""))
        assertTrue(main.oblaLioMyNewsView.getRootView() === main.currentView)
    }

    @Test
    fun laterStartsGoHome() {
        val context = RuntimeEnvironment.getApplication()
        UiHelper.setSharedPreferencesBoolean(context, "onInstall", false)
        val home = splashNext()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Home keeps the app id and the servers' addresses the server gives it.
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        waitFor { Main.appId != "transitapp" && UiHelper.getSharedPreferencesStr2(context, "BaseUrl", "") != "" }
        assertTrue(Main.appId.startsWith("app"))
        assertEquals(Main.appId, UiHelper.getSharedPreferencesStr2(context, "app_id", ""))
        for (key in listOf("BaseUrlDomain", "BaseUrl")) assertEquals(StubServer.shared().baseUrl(), UiHelper.getSharedPreferencesStr2(context, key, ""))
    }

    /**
     * A later start of a user who has not ticked the tips' "don't show again": the tips pager, whose
     * last page's box ticked and close tapped open home; the next start goes home.
     */
    @Test
    fun laterStartsShowTheTipsUntilTheyAreNotWanted() {
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        UiHelper.setSharedPreferencesString(app, "tipNotShowAgain_" + Main.tipsKey, null)
        val next = splashNext()
        assertEquals(TipsPagerActivity::class.java.name, next.component!!.className)
        val tips = Robolectric.buildActivity(TipsPagerActivity::class.java, next).setup().get()
        val close = tips.getString(R.string.general_close)
        for (page in 1..20) if (tips.findViewById<TextView>(R.id.tips_next_tv).text.toString() != close) tapOnScreen(tips.findViewById(R.id.tips_next_btn))
        val box = tips.findViewById<android.widget.CheckBox>(R.id.tips_again_checkbox)
        assertTrue(box.isShown)
        tapOnScreen(box)
        tapOnScreen(tips.findViewById(R.id.tips_next_btn))
        assertEquals(MainActivity::class.java.name, shadowOf(tips).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, splashNext().component!!.className)
    }

    /** Started with no network: the home screen says so (the no-connection dialog), and closes it once the network is back. */
    @Test
    fun offlineStartShowsNoConnectionUntilBackOnline() {
        val connectivity = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        val online = app.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertTrue(main.networkErrorDialog.isShowing)
            val message = ArrayList<View>()
            main.networkErrorDialog.window!!.decorView.findViewsWithText(message, main.getString(R.string.general_connection_error), View.FIND_VIEWS_WITH_TEXT)
            assertTrue(message.single().isShown)
            connectivity.setActiveNetworkInfo(online)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertFalse(main.networkErrorDialog.isShowing)
        } finally {
            connectivity.setActiveNetworkInfo(online)
        }
    }

    @Test
    fun homeTakesItsSettingsFromTheServer() {
        val server = StubServer.shared()
        server.served().clear()
        Main.routeCache.clear()
        Main.mtrLines().clear()
        Main.sbtConfigData = ""
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val asked = listOf("EMAPI getAppConfig 200", "EMAPI getAppLabel 200", "EMAPI getWebAppConfig 200",
            "EMAPI getDynamicAppShortcut 200", "EMAPI getMtrLine 200", "EMAPI getCustomAppFuncIcon 200",
            "EMAPI getEtaAva 200", "EMAPI getWeather 200", "EMAPI getMapViewNotice 200", "et/getPromotion.php 200", "EMAPI getPromotion 200",
            "EMAPI checkVersion 200", "EMAPI etraffic_api_get_announcements 200", "EMAPI getOtherInfo 200",
            "getappid.php 200", "EMAPI getAppBaseUrlDomain 200", "EMAPI getAppBaseUrl 200")
        for (i in 0 until 40) {
            // Asked, and the answers handed to the app (they come on the main looper).
            if (server.served().containsAll(asked) && Main.mtrLines().isNotEmpty() && Main.sbtConfigData.isNotEmpty()) break
            ShadowLooper.idleMainLooper()
            Thread.sleep(250)
        }
        ShadowLooper.idleMainLooper()
        assertEquals(asked.toSet(), server.served().filter { !it.startsWith("map/") }.toSet())
        assertTrue(server.served().any { it.startsWith("map/") && it.endsWith(" 200") })
        assertEquals(1, server.served().count { it == "EMAPI getWebAppConfig 200" })
        // What the app took from the answers: the app config, the MTR lines, the web apps' addresses.
        assertTrue(Main.routeCache.containsKey("ETA_RETRY_TIMEOUT"))
        assertTrue(Main.mtrLines().isNotEmpty())
        assertTrue(Main.sbtConfigData.contains(server.baseUrl().removeSuffix("/").replace("/", "\\/")))
    }
}
