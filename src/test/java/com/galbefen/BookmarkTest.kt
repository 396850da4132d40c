package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.listener.MapEventDispatcher
import app.util2.UiHelper
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 53: a place bookmarked from its popup, under the name typed, is listed on the bookmark page. */
@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.shared() }
    }

    private lateinit var main: MainActivity

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    /** The bookmark saved here is not left for the other tests' home screens. */
    @After
    fun removeBookmark() {
        UiHelper.executeSql("DELETE FROM e_bookmark WHERE changedName=?", arrayListOf(hashMapOf('s' to "My station")))
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    @Test
    fun bookmarkedPlaceIsListed() {
        MapEventDispatcher(7, main.homeView).onMapClick(22.2819, 114.158)
        val popup = ShadowDialog.getLatestDialog()
        val name = popup.findViewById<TextView>(R.id.map_long_press_content_info_location_label)
        val end = System.currentTimeMillis() + 15000
        while (name.text.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        val grid = popup.findViewById<FlexboxLayout>(R.id.map_long_press_menu_grid_view)
        val add = main.getString(R.string.general_add_bookmark)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { add in texts(it) }.performClick()

        val form = ShadowDialog.getLatestDialog()
        form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field).setText("My station")
        form.findViewById<View>(R.id.add_bookmark_dialog_save).performClick()
        ShadowLooper.idleMainLooper()

        val page = main.bookmarkView
        page.initView("homeView")
        page.loadLocationBookmarks()
        page.locationAdapter.refresh()
        val saved = page.locationBookmarks.filter { it.data.optString("CHANGED_NAME") == "My station" }
        assertEquals(1, saved.size)
        assertTrue(page.locationAdapter.itemCount >= 1)
    }
}
