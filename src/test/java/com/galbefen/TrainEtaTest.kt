package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bookmark2.ItemData
import app.bookmark3.BookmarkView
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 25: an MTR stop bookmarked on the bookmark page opens its station's next trains from getMtrEta. */
@RunWith(RobolectricTestRunner::class)
class TrainEtaTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    @Test
    fun mtrStopBookmarkShowsTheNextTrains() {
        val item = ItemData("ROUTE_STOP", JSONObject().put("COMPANY_CODE", "MTR").put("ROUTE_ID", "3001"))
        BookmarkView.handleBookmarkClick(BookmarkView(main), item)
        val page = main.mtrEtaView.getMtrEtaView()
        assertSame(page, main.currentView)
        val end = System.currentTimeMillis() + 15000
        while (texts(page).none { it.endsWith(" min") || it == "Arriving" } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val shown = texts(page)
        // Central's trains: countdowns and the line's terminus as destination.
        assertTrue(shown.toString(), shown.any { it.endsWith(" min") || it == "Arriving" })
    }
}
