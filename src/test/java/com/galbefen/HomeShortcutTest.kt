package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.util2.UiHelper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.Api
import stubs.server.Request
import stubs.server.StubServer
import java.io.File

/**
 * The server's home shortcuts (getDynamicAppShortcut) keep the user's tiles; the home's add
 * tile opens the shortcut setting page, whose changes the shortcut table keeps.
 */
@RunWith(RobolectricTestRunner::class)
class HomeShortcutTest : AppTest() {
    @Before
    fun savedTiles() {
        UiHelper.executeSql("DELETE FROM shortcut", null)
        for ((i, type) in listOf("ROUTE_SEARCH", "CARPARK", "BOOKMARK").withIndex()) {
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)",
                arrayListOf(hashMapOf('s' to type), hashMapOf('l' to i.toString())))
        }
    }

    private fun table() = UiHelper.executeSql("SELECT * FROM shortcut ORDER BY seq", null).indices
        .map { UiHelper.getResultField(it, "type", UiHelper.executeSql("SELECT * FROM shortcut ORDER BY seq", null)) }

    /** The home screen once the server's shortcuts have arrived and been kept. */
    private fun home(): MainActivity {
        val saved = File(app.getDir("databases", 0), "dynamicShortcut.txt")
        saved.delete()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15000
        while (!saved.exists() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(saved.exists())
        return main
    }


    /** The tile (its frame) whose label reads label, under root. */
    private fun tile(root: View, label: String): FrameLayout =
        views(root).filterIsInstance<TextView>().first { it.text.toString() == label && it !is Button }
            .parent.parent as FrameLayout

    private fun label(main: MainActivity, type: String) =
        main.getString(UiHelper.getShortcutMap<Int>(main)[type]!!['L']!!)

    @Test
    fun serverShortcutsKeepTheTilesAndTheEditPageChangesThem() {
        val main = home()
        val list = JSONArray(File(main.getDir("databases", 0), "dynamicShortcut.txt").readText())
        // The stub serves five, the help shortcut disabled; the user's tiles stay.
        assertEquals(listOf("CARPARK", "RoadHarbourCrossings", "ON_STREET_PARKING", "xbi"), (0 until list.length()).map { list.getJSONObject(it).getString("id") })
        assertEquals(listOf("ROUTE_SEARCH", "CARPARK", "BOOKMARK"), table())
        // A cycling route search row, which the setting page does not list, is kept by its save.
        UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)",
            arrayListOf(hashMapOf('s' to "CYCROUTESEARCH"), hashMapOf('l' to "3")))

        // The home's add tile opens the setting page.
        val pager = main.shortcutEditor().mainLayout.pager
        tapTile(null, pager, label(main, "ADD"))
        ShadowLooper.idleMainLooper()
        val page = main.shortcutSettingManager!!
        assertEquals("ShortcutSettingView", main.currentViewName())

        // CARPARK taken off and put back goes last; ROUTE_SEARCH taken off.
        remove(main, "CARPARK")
        tapTile(null, page.mainLayout.primaryView, label(main, "CARPARK"))
        remove(main, "ROUTE_SEARCH")
        main.onBackPressed()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("BOOKMARK", "CARPARK", "CYCROUTESEARCH"), table())
        val shown = views(pager).filterIsInstance<TextView>().filter { it !is Button }.map { it.text.toString() }
        assertEquals(listOf(label(main, "BOOKMARK"), label(main, "CARPARK"), label(main, "ADD")), shown)
    }

    /** Takes a tile off the setting page's added ones (confirmed). */
    private fun remove(main: MainActivity, type: String) {
        tapTile(null, main.shortcutSettingManager!!.mainLayout.newHeaderView, label(main, type))
        tapOnScreen(views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>()
            .first { it.text.toString() == main.getString(R.string.general_confirm) })
    }

    /** With no saved tiles the setting page (the home's add tile) starts from the built-in ones; taking one off saves the others. */
    @Test
    fun settingPageStartsFromTheBuiltInTiles() {
        UiHelper.executeSql("DELETE FROM shortcut", null)
        val main = home()
        tapTile(null, main.shortcutEditor().mainLayout.pager, label(main, "ADD"))
        ShadowLooper.idleMainLooper()
        remove(main, "CARPARK")
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(UiHelper.getShortcutMap<Int>(main).keys.filter { it != "CYCROUTESEARCH" && it != "ADD" } - "CARPARK", table())
    }

    /** The home's shortcut pages in edit mode, by a long press in the all-functions dialog (the bottom menu's More). */
    private fun editMode(main: MainActivity): View {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val dialog = ShadowDialog.getLatestDialog()
        val functions = dialog.findViewById<ViewGroup>(R.id.other_function_all_grid)
        val button = (0 until functions.childCount).map { functions.getChildAt(it) }
            .first { views(it).any { v -> v is TextView && v.text.toString() == label(main, "BOOKMARK") } }
            .findViewById<View>(R.id.short_cut_btn)
        // A finger's long press at the button's place in the dialog's window.
        assertTrue(button.isShown && button.height > 0)
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        val t = android.os.SystemClock.uptimeMillis()
        button.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100L, java.util.concurrent.TimeUnit.MILLISECONDS)
        button.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + button.width / 2f, at[1] + button.height / 2f, 0))
        tapOnScreen(dialog.findViewById(R.id.other_function_close_btn))
        ShadowLooper.idleMainLooper()
        return main.shortcutEditor().mainLayout.pager
    }

    /**
     * A long press on a function of the all-functions dialog (the bottom menu's More) puts the home's
     * shortcut pages into edit mode: once the dialog is closed, each tile shows its remove mark (no add
     * tile), and a tap on one takes it off the shortcut table.
     */
    @Test
    fun longPressPutsTheHomeTilesInEditMode() {
        for ((i, type) in listOf("ON_STREET_PARKING", "TRAFFIC_SNAPSHOT").withIndex()) {
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)",
                arrayListOf(hashMapOf('s' to type), hashMapOf('l' to (i + 3).toString())))
        }
        val main = home()
        val pager = editMode(main)
        val saved = listOf("ROUTE_SEARCH", "CARPARK", "BOOKMARK", "ON_STREET_PARKING", "TRAFFIC_SNAPSHOT")
        val shown = views(pager).filterIsInstance<TextView>().filter { it !is Button }.map { it.text.toString() }
        assertEquals(saved.map { label(main, it) }, shown)
        for (type in saved) {
            val marks = views(tile(pager, label(main, type))).filterIsInstance<android.widget.ImageView>()
                .filter { it.visibility == View.VISIBLE && it.id != R.id.short_cut_img }
            assertEquals(type, 1, marks.size)
        }
        tapTile(null, pager, label(main, "CARPARK"))
        assertEquals(saved - "CARPARK", table())
    }

    /** With no saved tiles the home shows the built-in ones; removing one in edit mode saves the others. */
    @Test
    fun removingABuiltInTileSavesTheOthers() {
        UiHelper.executeSql("DELETE FROM shortcut", null)
        val main = home()
        val pager = editMode(main)
        val builtIn = UiHelper.getShortcutMap<Int>(main).keys.filter { it != "CYCROUTESEARCH" && it != "ADD" }
        tapTile(null, pager, label(main, "CARPARK"))
        ShadowLooper.idleMainLooper()
        assertEquals(builtIn - "CARPARK", table())
        assertEquals((builtIn - "CARPARK").map { label(main, it) }, views(pager).filterIsInstance<TextView>().filter { it !is Button }.map { it.text.toString() })
    }

    @Test
    fun emptyAnswerKeepsTheTiles() {
        val server = StubServer.shared()
        val handler = server.table()["getDynamicAppShortcut"]!!
        server.table()["getDynamicAppShortcut"] = object : Api {
            override fun name() = "getDynamicAppShortcut"
            override fun answer(q: Request): Any = emptyList<Any>()
        }
        val main = try { home() } finally { server.table()["getDynamicAppShortcut"] = handler }
        assertEquals(0, main.dynamicShortcut.length())
        assertEquals(listOf("ROUTE_SEARCH", "CARPARK", "BOOKMARK"), table())
    }
}
