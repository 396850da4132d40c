package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark2.BookmarkViewHolder
import app.binding.transportInfoEtaItemView1
import app.binding.transportInfoEtaItemView2
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import kotlinx.coroutines.cancel
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The transport page's train ETA items open a station's next trains (getMtrEta, getLrtEta). */
@RunWith(RobolectricTestRunner::class)
class TrainEtaTest : AppTest() {
    override val inServiceHours = true
    private lateinit var main: MainActivity

    /** The transport page's nearby stops load on its scope: stopped here, so no answer lands in a later test. */
    @After
    fun stopTransportPage() {
        if (::main.isInitialized) main.transportView().scope.cancel()
        UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE companyCode IN ('MTR', 'LRT')", null)
    }

    /**
     * The app opened again: the home strip's bookmarked train stop, once its row shows the next
     * train ([time] of its holder), is tapped; the page it opens.
     */
    private fun homeStripRowTapped(time: (BookmarkViewHolder) -> TextView): View {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.homeView.homeSearch.mainLayout.routeStopRecyclerView
        fun shown() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { time(list.getChildViewHolder(it) as BookmarkViewHolder).text.toString().let { t -> t.isNotEmpty() && t != "-" } }
        waitFor { shown().isNotEmpty() }
        assertTrue(shown().isNotEmpty())
        // The home page takes the screen at this second start: its search box shows.
        assertTrue(inWindow(home.homeView.homeSearch.mainLayout.homeSearchGo))
        // The home panel pulled up by its handle, and its scroll view dragged as a finger does until the row shows whole; the row tapped there.
        pullUpByHandle(home.homeView)
        dragInto(home.homeView.homeSearch.mainLayout.scrollView) {
            shown()[0].takeIf { row -> android.graphics.Rect().let { row.getGlobalVisibleRect(it) && it.height() == row.height } }
        }
        return home.currentView!!
    }

    private fun waitFor(done: () -> Boolean) = waitFor(15000, 50, done)

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /** The rows a list shows. */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The transport page's info tab, once the transport database is in place (the app's first start brings it). */
    private fun transportInfo() {
        Main.languageCode = "EN"
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { Main.transportDatabase != null }
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu3))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tapOnScreen(main.currentView!!.findViewById(R.id.nearby_search_buttonB))
        ShadowLooper.idleMainLooper()
    }

    /** On the route information tab, the MTR tab tapped, then its item [item], each in the transport page's scrolling panel. */
    private fun mtrTabItem(item: View) {
        val panel = main.findViewById<View>(R.id.nearby_search_button_view).parent.parent as View
        val tabs = main.findViewById<View>(R.id.transport_info_content_scroll_view)
        dragInto(panel) { views(tabs).first { it is TextView && it.text.toString() == main.getString(R.string.transport_info_mtr) } }
        dragInto(panel) { item }
    }

    /** A train's countdown on an ETA page ("n min", or arriving). */
    private fun hasTrains(page: View) = texts(page).any { it.endsWith(" min") || it == "Arriving" }

    @Test
    fun mtrEtaItemShowsAStationsNextTrains() {
        transportInfo()
        mtrTabItem(main.transportInfoView.mainLayout.transportInfoEtaItemView1)
        // The lines (all lines first, then each line with ETA), then the stations of all lines: Central tapped.
        val lines = rows(main.currentView!!.findViewById(R.id.left_recycler_view))
        assertEquals(setOf("Tsuen Wan Line", "Island Line"), lines.drop(1).map { texts(it).single() }.toSet())
        dragInto(main.currentView!!.findViewById(R.id.left_recycler_view)) { lines[0] }
        val stations = main.currentView!!.findViewById<RecyclerView>(R.id.right_recycler_view)
        dragInto(stations) { rows(stations).firstOrNull { "Central" in texts(it) } }
        val page = main.mtrEtaView.getMtrEtaView()
        assertSame(page, main.currentView)
        waitFor { hasTrains(page) }
        assertTrue(texts(page).toString(), hasTrains(page))
        // The refresh button, tapped on the screen, asks for the station's trains again.
        val asked = stubs.server.StubServer.shared().served().count { it.startsWith("EMAPI getMtrEta ") }
        tapOnScreen(page.findViewById(R.id.refresh_update_time))
        waitFor { stubs.server.StubServer.shared().served().count { it.startsWith("EMAPI getMtrEta ") } > asked }
        assertTrue(stubs.server.StubServer.shared().served().count { it.startsWith("EMAPI getMtrEta ") } > asked)
        // A direction's bookmark stores the station with its line and direction, which the home strip's row reads.
        settle() // the answer rebuilds the directions: the bookmark is taken from the new ones
        tapOnScreen(page.findViewById(R.id.direction_bookmark_img))
        val stored = UiHelper.executeSql("SELECT param1, param2 FROM e_bookmark_route_stop WHERE companyCode='MTR' AND routeId=?", arrayListOf(hashMapOf('s' to main.mtrEtaView.mtrId)))
        assertEquals(main.mtrEtaView.lineCode, UiHelper.getResultField(0, "param1", stored))
        assertTrue(stored.toString(), !UiHelper.getResultField(0, "param2", stored).isNullOrEmpty())
        // On the home strip the bookmark's row shows its next train; tapped, the station's trains.
        val again = homeStripRowTapped { it.routeStopNextTrainTimeLabel }
        waitFor { hasTrains(again) }
        assertTrue(texts(again).toString(), hasTrains(again))
    }

    @Test
    fun lrtEtaItemShowsAStopsNextTrains() {
        transportInfo()
        mtrTabItem(main.transportInfoView.mainLayout.transportInfoEtaItemView2)
        // The routes, named by their numbers (all routes first); then all routes' stops: the first tapped.
        val routes = rows(main.currentView!!.findViewById(R.id.left_recycler_view))
        assertTrue(routes.size > 1 && routes.drop(1).all { texts(it).single().matches(Regex(".* \\d+")) })
        dragInto(main.currentView!!.findViewById(R.id.left_recycler_view)) { routes[0] }
        val stops = main.currentView!!.findViewById<RecyclerView>(R.id.right_recycler_view)
        dragInto(stops) { rows(stops)[0] }
        val page = main.lrtEtaView.getEtaView()
        assertSame(page, main.currentView)
        waitFor { hasTrains(page) }
        assertTrue(texts(page).toString(), hasTrains(page))
        // A platform's bookmark: on the home strip its row shows the next train; tapped, the stop's trains.
        tapOnScreen(page.findViewById(R.id.direction_bookmark_img))
        val again = homeStripRowTapped { it.routeStopLRTNextTrainTimeLabel }
        waitFor { hasTrains(again) }
        assertTrue(texts(again).toString(), hasTrains(again))
    }

    /**
     * The home search box's rail station row opens the station's popup; its ETA item opens the
     * station's next trains (ViewClickListener 2, the same page the transport tab's item opens).
     */
    @Test
    fun stationPopupEtaItemShowsTheNextTrains() {
        Main.languageCode = "EN"
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { Main.transportDatabase != null }
        tapOnScreen(main.homeView.homeSearch.mainLayout.homeSearchGo)
        val search = main.getQuickSearchDialog()
        search.poiDialogSearchField.setText("Central")
        waitFor { search.mtrLrtKeywordResults.isNotEmpty() }
        // The station's row as the sheet shows it, laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val row = search.quickSearchMtrLrtSearchRecycleView.findViewHolderForAdapterPosition(0)!!
        assertTrue(texts(row.itemView).toString(), texts(row.itemView).any { "Central" in it })
        tapOnScreen(row.itemView)
        // A second on: the popup's click lock (Main.quickSearchClickLock) is released, as on a phone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val popup = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        val eta = ArrayList<View>()
        popup.findViewsWithText(eta, main.getString(R.string.transport_info_eta), View.FIND_VIEWS_WITH_TEXT)
        tapOnScreen(eta.single().parent as View)
        val page = main.mtrEtaView.getMtrEtaView()
        assertSame(page, main.currentView)
        waitFor { hasTrains(page) }
        assertTrue(texts(page).toString(), hasTrains(page))
    }
}
