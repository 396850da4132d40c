package com.galbefen

import android.view.View
import android.widget.EditText
import app.ui3.BookmarkDialog
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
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

/** Job 53: a place bookmarked through the add dialog, under the name typed, is listed on the bookmark page. */
@RunWith(RobolectricTestRunner::class)
class BookmarkTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    /** The bookmark saved here is not left for the other tests' home screens. */
    @After
    fun removeBookmark() {
        UiHelper.executeSql("DELETE FROM e_bookmark WHERE changedName=?", arrayListOf(hashMapOf('s' to "My station")))
    }

    @Test
    fun bookmarkedPlaceIsListed() {
        // What a place popup hands to the add dialog (SwitchClickListener 11): a location, shown on home.
        val place = JSONObject().put("TYPE", 0).put("TOHOME", "Y").put("DISPLAY_NAME", "Central")
            .put("LOC_NAME", "Central").put("LAT", 22.2819).put("LON", 114.158)
        BookmarkDialog(main, 0).showAddBookmark("LOCATION", place)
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
        assertEquals(22.2819, saved[0].data.getDouble("LAT"), 1e-9)
        assertTrue(page.locationAdapter.itemCount >= 1)

        // The home location strip lists it; in the strip's edit mode its delete control opens the
        // bookmark's edit dialog (rename, delete).
        val strip = main.homeView.homeSearch
        val row = strip.locationList.indexOfFirst { it.data.optString("CHANGED_NAME") == "My station" }
        assertTrue(row >= 0)
        strip.mainLayout.locationBookmarkEditBtn.performClick()
        val list = strip.mainLayout.locationRecyclerView
        ShadowLooper.idleMainLooper()
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 600)
        val holder = list.findViewHolderForAdapterPosition(row) as app.bookmark2.BookmarkViewHolder
        assertEquals(View.VISIBLE, holder.deleteBtn.visibility)
        holder.deleteBtn.performClick()
        val edit = ShadowDialog.getLatestDialog()
        assertTrue(edit.isShowing)
        assertTrue(edit.findViewById<View>(R.id.edit_bookmark_dialog_delete) != null)
    }
}
