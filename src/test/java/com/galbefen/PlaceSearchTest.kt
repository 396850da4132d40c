package com.galbefen

import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import app.ui3.QuickSearchDialog
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Job 15: a keyword typed in the cycling page's place search lists the places keywordsearch finds; one tapped becomes the end. */
@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun keywordResultBecomesTheDestination() {
        // The cycling page's route planner is open behind the search, as when the search opens from it.
        main.routePlanner().navigateFrom("CyclingView")
        val search = main.poiSearchDialog()
        QuickSearchDialog.openSearch(search, "CyclingView", "E")
        search.poiDialogSearchField.setText("Central")
        search.poiDialogSearchField.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val list = search.dialog.findViewById<RecyclerView>(R.id.quick_search_keyword_search_recycle_view)!!
        val end = System.currentTimeMillis() + 15000
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val adapter = list.adapter!!
        assertTrue(adapter.itemCount > 0)
        assertTrue(search.keywordResults.all { it.label.contains("Central", true) || it.remark.contains("Central", true) })

        val picked = search.keywordResults[0]
        @Suppress("UNCHECKED_CAST")
        val rows = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = rows.onCreateViewHolder(list, rows.getItemViewType(0))
        rows.onBindViewHolder(row, 0)
        row.itemView.performClick()
        assertEquals(picked.label, main.destName)
        assertEquals(picked.lat, main.nonNearbyOnStreetEnable, 1e-9)
        assertFalse(search.dialog.isShowing)
    }
}
