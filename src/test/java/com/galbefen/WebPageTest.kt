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

/** Job 48: the stand-alone web page shows its title and url and shares the link it was given. */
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

        labels.single { it.text == page.getString(R.string.general_share) }.performClick()
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://share.example/qts", send.getStringExtra(Intent.EXTRA_TEXT))

        // Back with no history behind the page closes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
