package com.galbefen

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper
import com.google.android.flexbox.FlexboxLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.server.StubServer

/** Managing my bookmarks, and the home bookmark strip's edit mode. */
@RunWith(RobolectricTestRunner::class)
class BookmarkTest : AppTest() {
    override val inServiceHours = true
    private lateinit var home: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun start() {
        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = home.get()
        ShadowLooper.idleMainLooper()
    }

    /** The bookmark saved here is not left for the other tests' home screens. */
    @After
    fun removeBookmark() {
        UiHelper.executeSql("DELETE FROM e_bookmark WHERE changedName=?", arrayListOf(hashMapOf('s' to "My station")))
        UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE routeId=?", arrayListOf(hashMapOf('s' to "101")))
        UiHelper.executeSql("DELETE FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to "CP001")))
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun saved() = UiHelper.executeSql("SELECT * FROM e_bookmark WHERE changedName=?", arrayListOf(hashMapOf('s' to "My station")))

    /** A long press on the home map opens the point's popup; its add bookmark action, the add dialog. */
    private fun addBookmarkDialog(): Dialog {
        val map = main.homeView.map.mapView
        val popup = longPressMiddle(map)
        waitFor { popup.findViewById<TextView>(R.id.map_long_press_content_info_location_label).text.isNotEmpty() }
        val actions = popup.findViewById<FlexboxLayout>(R.id.map_long_press_menu_grid_view)
        tapOnScreen((0 until actions.childCount).map { actions.getChildAt(it) }
            .first { texts(it).contains(main.getString(R.string.general_add_bookmark)) })
        val form = ShadowDialog.getLatestDialog()
        // Its name field, tapped where it shows, is wide enough to type in.
        val name = form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field)
        tapOnScreen(name)
        assertTrue("${name.width}", name.width > main.window.decorView.width / 2)
        return form
    }

    /**
     * A place bookmarked from its popup under the name typed; the bookmark tile of the
     * bottom menu's other functions opens the bookmark page, which lists it.
     */
    @Test
    fun bookmarkedPlaceIsListedOnTheBookmarkPage() {
        val form = addBookmarkDialog()
        form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field).setText("My station")
        tapOnScreen(form.findViewById(R.id.add_bookmark_dialog_save))
        assertEquals(1, saved().size)

        openBookmarkPage()
        val list = main.currentView!!.findViewById<RecyclerView>(R.id.my_bookmark_location_recycler_view)
        assertTrue(texts(list).toString(), texts(list).contains("My station"))
        dragTo(pageScroll(), row(list, "My station"), tap = false)
    }

    /**
     * A bookmarked place's sheet on the bookmark page: "Set destination" opens the route page
     * from the phone's location to the place and searches; "Set origin" opens it from the place.
     */
    @Test
    fun bookmarkedPlaceSheetSetsTheRouteEnds() {
        val form = addBookmarkDialog()
        form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field).setText("My station")
        tapOnScreen(form.findViewById(R.id.add_bookmark_dialog_save))
        main.currentLocation = android.location.Location("gps").apply { latitude = 22.312; longitude = 114.17 }
        openBookmarkPage()
        fun tapOnSheet(label: Int) {
            dragTo(pageScroll(), row(main.currentView!!.findViewById(R.id.my_bookmark_location_recycler_view), "My station"))
            val sheet = ShadowDialog.getLatestDialog()
            tapOnScreen(views(sheet.window!!.decorView).filterIsInstance<TextView>().first { it.text.toString() == main.getString(label) && it.isShown }
                .let { generateSequence(it as View) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } })
            assertFalse(sheet.isShowing)
        }
        val page = main.routeSearchView.mainLayout.expandViewLinearView
        val ends = main.routeSearchView.searchFormController.binding
        val asked = StubServer.shared().served().count { it.startsWith("EMAPI getRouteSearchResult4 ") }
        tapOnSheet(R.string.long_press_dialog_set_dest)
        assertTrue(main.currentView === page && page.isShown)
        assertEquals(main.getString(R.string.general_current_location) to "My station", (ends.zoomS4View as TextView).text.toString() to ends.zoom0Label.text.toString())
        waitFor(15000, 50) { StubServer.shared().served().count { it.startsWith("EMAPI getRouteSearchResult4 ") } > asked }
        assertTrue(StubServer.shared().served().count { it.startsWith("EMAPI getRouteSearchResult4 ") } > asked)

        // Back comes to the bookmark page, where the sheet was opened.
        backKey(main)
        assertEquals("myBookmark", main.currentViewName)
        tapOnSheet(R.string.long_press_dialog_set_origin)
        assertTrue(main.currentView === page && page.isShown)
        assertEquals("My station", (ends.zoomS4View as TextView).text.toString())
    }

    /** The bookmark page's scroll view, which holds its sections. */
    private fun pageScroll(): View = main.currentView!!.findViewById(R.id.my_bookmark_nestedScroll_view)

    /** The row of [list] that shows [text]. */
    private fun row(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }

    /** The bookmark tile of the bottom menu's other functions: the bookmark page. */
    private fun openBookmarkPage() {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val functions = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.other_function_all_grid) != null }
            .findViewById<GridLayout>(R.id.other_function_all_grid)
        (0 until functions.childCount).map { functions.getChildAt(it) }
            .first { texts(it).contains(main.getString(R.string.shortcut_BOOKMARK)) }
            .let { tapOnScreen(it.findViewById(R.id.short_cut_btn)) }
        // The tile comes back to this screen (single top) with its mode, as the system delivers it.
        home.newIntent(shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("myBookmark", main.currentViewName)
    }

    /**
     * A bookmarked car park and a bookmarked route stop (as their bookmark buttons store
     * them, not on the home strips) are listed on the bookmark page, the car park with its vacancy.
     */
    @Test
    fun bookmarkPageListsACarParkWithItsVacancyAndAStop() {
        // The language the first start's language page sets (this test opens home directly).
        Main.languageCode = "EN"
        home = startControllerWithTransportDatabase()
        main = home.get()
        bookmarkStopAndCarPark("N")
        openBookmarkPage()
        val page = main.currentView!!
        val parks = page.findViewById<RecyclerView>(R.id.my_bookmark_carpark_recycler_view)
        fun vacancy(): TextView? = parks.getChildAt(0)?.let { (parks.getChildViewHolder(it) as app.bookmark2.BookmarkViewHolder).carParkItemEtaLabel }
        waitFor(15000, 100) { vacancy()?.text.toString().toIntOrNull() != null }
        // The stop is in the list under the route stops' heading, not under the routes'.
        val stops = page.findViewById<RecyclerView>(R.id.my_bookmark_route_stop_recycler_view)
        dragTo(pageScroll(), stops.getChildAt(0), tap = false)
        assertEquals(main.getString(R.string.my_bookmark_route_stop), page.findViewById<TextView>(R.id.my_bookmark_route_stop_label).text.toString())
        assertEquals(0, page.findViewById<RecyclerView>(R.id.my_bookmark_route_recycler_view).adapter?.itemCount ?: 0)
        val stop = stops.getChildViewHolder(stops.getChildAt(0)) as app.bookmark2.BookmarkViewHolder
        assertEquals("1", stop.routeStopHeaderNumLabel.text.toString())
        // The car park, last on the page, shows with its vacancy once the page is dragged to it.
        dragTo(pageScroll(), vacancy()!!, tap = false)
        assertTrue(texts(parks).contains("Harbour City Car Park"))
        assertTrue(vacancy()!!.text.toString(), vacancy()!!.text.toString().toIntOrNull() != null)
        // The car parks' "show all", tapped, reads "show less".
        val more = page.findViewById<TextView>(R.id.my_bookmark_carpark_more_label)
        dragTo(pageScroll(), more)
        assertEquals(main.getString(R.string.my_bookmark_show_less), more.text.toString())
    }

    /** The add dialog's save is off while the name is empty: a tap on it stores nothing. */
    @Test
    fun emptyNameIsNotSaved() {
        val form = addBookmarkDialog()
        form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field).setText("")
        val save = form.findViewById<View>(R.id.add_bookmark_dialog_save)
        tapOnScreen(save)
        assertFalse(save.isClickable)
        assertTrue(form.isShowing)
        assertEquals(0, UiHelper.executeSql("SELECT * FROM e_bookmark WHERE changedName=''", null).size)
    }

    /**
     * In the home location strip's edit mode, a bookmark's delete control opens its edit dialog, whose
     * buttons have words: a new name saved shows on the strip, and delete, confirmed, takes the bookmark off.
     */
    @Test
    fun homeStripDeleteControlOpensTheEditDialog() {
        val form = addBookmarkDialog()
        form.findViewById<EditText>(R.id.add_bookmark_dialog_name_field).setText("My station")
        tapOnScreen(form.findViewById(R.id.add_bookmark_dialog_save))
        val strip = main.homeView.homeSearch
        val row = strip.locationList.indexOfFirst { it.data.optString("CHANGED_NAME") == "My station" }
        assertTrue(row >= 0)
        // The strip lies in the home panel's scroll view, dragged until its edit button shows in it.
        val edit = strip.mainLayout.locationBookmarkEditBtn
        val panel = generateSequence(edit.parent as View) { it.parent as? View }.first { it is androidx.core.widget.NestedScrollView }
        dragInto(panel) { edit }
        val list = strip.mainLayout.locationRecyclerView
        // The strip's rows are bound again in edit mode at the next frame.
        waitFor(3000, 20) { (list.findViewHolderForAdapterPosition(row) as app.bookmark2.BookmarkViewHolder?)?.deleteBtn?.isShown == true }
        val holder = list.findViewHolderForAdapterPosition(row) as app.bookmark2.BookmarkViewHolder
        assertEquals(View.VISIBLE, holder.deleteBtn.visibility)
        dragInto(panel) { holder.deleteBtn }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(main.getString(R.string.general_delete), dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_delete).text.toString())
        val name = dialog.findViewById<EditText>(R.id.edit_bookmark_dialog_name_field)
        tapOnScreen(name)
        assertTrue("${name.width}", name.width > main.window.decorView.width / 2)
        name.setText("My place")
        ShadowLooper.idleMainLooper()
        tapOnScreen(dialog.findViewById<View>(R.id.edit_bookmark_dialog_save))
        waitFor(3000, 20) { texts(list).contains("My place") }
        assertTrue(texts(list).toString(), texts(list).contains("My place") && !texts(list).contains("My station"))
        val renamed = strip.locationList.indexOfFirst { it.data.optString("CHANGED_NAME") == "My place" }
        dragInto(panel) { (list.findViewHolderForAdapterPosition(renamed) as app.bookmark2.BookmarkViewHolder).deleteBtn }
        tapOnScreen(ShadowDialog.getLatestDialog().findViewById(R.id.edit_bookmark_dialog_delete))
        tapOnScreen(views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>()
            .first { it.text.toString() == main.getString(R.string.general_confirm) && it.isShown })
        assertEquals(0, UiHelper.executeSql("SELECT * FROM e_bookmark WHERE changedName=?", arrayListOf(hashMapOf('s' to "My place"))).size)
        assertTrue(strip.locationList.none { it.data.optString("CHANGED_NAME") == "My place" })
    }
}
