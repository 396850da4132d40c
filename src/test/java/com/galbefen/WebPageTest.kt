package com.galbefen

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.galbefen.activity.WebViewActivity
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** The web apps on the shared web host, and the stand-alone web page. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest : AppTest() {
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    @Test
    fun pageLoadsItsUrlAndSharesTheLink() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "Queue tickets").putExtra("url", "https://qts.example/qts/?lang=en")
            .putExtra("showShareBtn", true).putExtra("shareLink", "https://share.example/qts")
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val page = controller.get()
        val views = all(page.findViewById(android.R.id.content))
        val web = views.filterIsInstance<WebView>().single()
        assertEquals("https://qts.example/qts/?lang=en", shadowOf(web).lastLoadedUrl)
        val labels = views.filterIsInstance<TextView>()
        assertTrue(labels.any { it.text == "Queue tickets" && it.isShown })

        tapOnScreen(labels.single { it.text == page.getString(R.string.general_share) })
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://share.example/qts", send.getStringExtra(Intent.EXTRA_TEXT))

        // Back with no history behind the page closes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    /**
     * The SBT web app from its tile of the other functions dialog (the sbt shortcut): getSbtConfig
     * gives the page, which the shared web host loads under its loading dialog.
     */
    @Test
    fun sbtShortcutLoadsTheConfiguredPage() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val label = main.getString(R.string.shortcut_sbt)
        val tile = all(ShadowDialog.getLatestDialog().window!!.decorView)
            .first { it.findViewById<TextView>(R.id.short_cut_label)?.text == label && it.findViewById<View>(R.id.short_cut_btn) != null }
        Main.sbtConfigData = "" // no configuration stored: the page asks getSbtConfig
        tapOnScreen(tile.findViewById(R.id.short_cut_btn))
        // The shortcut comes back to this screen with its mode.
        home.newIntent(shadowOf(main).nextStartedActivity)
        val sbt = main.sbtWebView
        val end = System.currentTimeMillis() + 15000
        fun loaded() = runCatching { shadowOf(sbt.webView.webLayout.newWebViewWebView).lastLoadedUrl }.getOrNull()
        while (loaded()?.contains("web/sbt/") != true && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertTrue(loaded(), loaded()!!.startsWith(StubServer.shared().baseUrl() + "web/sbt/"))
        // The page's address, then the query the app adds to it (one query, in the language set).
        assertTrue(loaded(), loaded()!!.startsWith(StubServer.shared().baseUrl() + "web/sbt/?lang=") && loaded()!!.count { it == '?' } == 1)
        assertTrue(main.dialogController.showing)
        // The page's back button returns to the home page, where the back key leaves the app.
        tapOnScreen(main.currentView!!.findViewById(R.id.header_left_btn))
        assertEquals("homeView", main.currentViewName)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
