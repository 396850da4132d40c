package com.galbefen

import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.bookmark2.BookmarkViewHolder
import app.util2.UiHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.server.StubServer

/**
 * The home screen's bookmark strips, as the user comes back to them: a bookmarked route stop
 * with its next arrival (getEta) and a bookmarked car park with its vacancy (getcarparkBookmark).
 */
@RunWith(RobolectricTestRunner::class)
class HomeStripTest : AppTest() {
    override val inServiceHours = true
    private fun waitFor(done: () -> Boolean) = waitFor(20000, 50, done)

    private fun served(api: String) = StubServer.shared().served().count { it.startsWith("EMAPI $api ") }

    /** The texts a strip's laid-out rows show in [label]. */
    private fun shown(list: RecyclerView, label: (BookmarkViewHolder) -> TextView): List<String> =
        (0 until list.childCount).map { label(list.getChildViewHolder(list.getChildAt(it)) as BookmarkViewHolder).text.toString() }
            .filter { it.isNotEmpty() && it != "-" }

    @After
    fun removeBookmarks() {
        UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE routeId=?", arrayListOf(hashMapOf('s' to "101")))
        UiHelper.executeSql("DELETE FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to "CP001")))
    }

    @Test
    fun bookmarkedStopShowsItsEtaAndCarParkItsVacancy() {
        // A first start brings the offline transport database; the bookmarks are stored as the
        // stop's and the car park's bookmark buttons store them (route 1 at Star Ferry, Harbour City).
        Main.languageCode = "EN"
        val main = startWithTransportDatabase()
        // From the home screen to the transport page, where they are bookmarked, and back home.
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu3))
        bookmarkStopAndCarPark("Y")
        val etas = served("getEta")
        val vacancies = served("getcarparkBookmark")
        main.onBackPressed()

        // The home screen, shown again, lays out the strips and asks for their values.
        assertEquals("homeView", main.currentViewName)
        val strips = main.homeView.homeSearch.mainLayout
        val eta = { shown(strips.routeStopRecyclerView) { it.routeStopNextArriveEtaLabel } }
        val vacancy = { shown(strips.carParkRecyclerView) { it.carParkItemEtaLabel } }
        waitFor { eta().isNotEmpty() && vacancy().isNotEmpty() }
        assertTrue(served("getEta") > etas)
        assertTrue(served("getcarparkBookmark") > vacancies)
        assertTrue(eta().toString(), eta().isNotEmpty())
        assertTrue(vacancy().toString(), vacancy().all { it.toIntOrNull() != null })
        // The bus stop's row shows its ETA, and none of the MTR, LRT or car park rows' labels.
        val stop = (0 until strips.routeStopRecyclerView.childCount).map { strips.routeStopRecyclerView.getChildViewHolder(strips.routeStopRecyclerView.getChildAt(it)) as BookmarkViewHolder }.first { it.routeStopItem.isShown }
        assertTrue(stop.routeStopNextArriveEtaLabel.isShown)
        for (label in listOf(stop.routeStopMtrPlatformLabel, stop.routeStopLRTRouteLabel, stop.carParkItemTitleLabel)) assertFalse(label.isShown)
        // Each strip's edit button has its word, the car park strip's as the stops'.
        assertEquals(main.getString(R.string.general_edit), strips.carParkBookmarkEditBtn.text.toString())

        // Away again while the strips' one-minute refresh comes due, then back: the refresh goes on each minute.
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu3))
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        val away = served("getEta")
        main.onBackPressed()
        waitFor { served("getEta") > away }
        val back = served("getEta")
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        waitFor { served("getEta") > back }
        assertTrue(served("getEta") > back)
    }
}
