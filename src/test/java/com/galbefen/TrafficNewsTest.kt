package com.galbefen

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.callbacks.IncidentCache
import app.cache.callbacks.NoticeCache
import app.cache.callbacks.RoadworkCache
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Traffic news (bottom menu TRAFFIC_NEWS): the list, a news item's detail and sharing, my news, and the list's filters. */
@RunWith(RobolectricTestRunner::class)
class TrafficNewsTest : AppTest() {
    /** The caches keep the last answer for the process; each test starts on a new database. */
    @Before
    fun freshCaches() {
        IncidentCache.lastResult = ""
        NoticeCache.lastResult = ""
        RoadworkCache.lastResult = ""
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The traffic news page, opened by the home screen's bottom menu button TRAFFIC_NEWS. */
    private fun openTrafficNews(main: MainActivity): View {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu1))
        assertEquals("oblaLioView", main.currentViewName)
        return main.currentView!!
    }

    /** The rows a list shows whole on the screen, inside its own bounds. */
    private fun rows(list: RecyclerView): List<View> {
        ShadowLooper.idleMainLooper()
        val seen = android.graphics.Rect()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { inWindow(it) && it.getGlobalVisibleRect(seen) && seen.height() == it.height }
    }

    /** The list's row of [position], dragged (a third of the list at a time, by a finger) until it shows whole. */
    private fun row(list: RecyclerView, position: Int): View {
        repeat(12) {
            rows(list).firstOrNull { list.getChildAdapterPosition(it) == position }?.let { return it }
            val at = IntArray(2).also { list.getLocationInWindow(it) }
            val (x, y) = at[0] + list.width / 2f to at[1] + list.height / 2f
            val dy = list.height / 3f * if (list.getChildAdapterPosition(list.getChildAt(0)) < position) -1 else 1
            val t = android.os.SystemClock.uptimeMillis()
            for ((i, action) in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP).withIndex())
                list.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 200L, action, x, y + dy * minOf(i, 2) / 2, 0))
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        throw AssertionError("row $position not shown")
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + "|"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    /** The view under root described (talkback) as text. */
    private fun described(root: View, text: String): View {
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.first()
    }

    /** The page's tab [index] (incidents, roadworks, arrangements, my news) in its tab row, tapped. */
    private fun tab(page: View, index: Int) =
        tapOnScreen((page.findViewById<ViewGroup>(R.id.traffic_news_scroll_view).getChildAt(0) as ViewGroup).getChildAt(index))

    private fun incidents(main: MainActivity): RecyclerView {
        val page = openTrafficNews(main)
        val list = page.findViewById<RecyclerView>(R.id.traffic_news_incident_recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) >= 3 }
        return list
    }

    /** Opens the first incident's detail page and waits for its content. */
    private fun openFirstIncident(main: MainActivity): String {
        val list = incidents(main)
        tapOnScreen(rows(list)[0])
        waitFor { shadowOf(main.oblaLioView.webView).lastLoadDataWithBaseURL != null }
        return shadowOf(main.oblaLioView.webView).lastLoadDataWithBaseURL.data
    }

    /** The page lists the server's incidents; one tapped opens its detail page, whose back button returns to the list. */
    @Test
    fun listsIncidentsAndOpensOne() {
        val main = start()
        val list = incidents(main)
        assertEquals(3, list.adapter!!.itemCount)
        // The loading dialog put up while the answer is stored goes once it is in.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(!main.loadingDialog.isShowing)
        assertTrue(texts(rows(list)[0]).contains("Bus stop relocated at Nathan Road"))
        // The row shows no empty line (the other news lists' title, date and category labels showed blank in it).
        assertTrue(views(rows(list)[0]).none { it is TextView && it.isShown && it.text.isEmpty() })
        assertTrue(openFirstIncident(main).contains("Bus stop relocated at Nathan Road"))
        assertEquals(main.oblaLioView.getContentView(), main.currentView)
        // The font size button opens the sizes; the largest picked in them sets the text and closes them.
        val sizes = main.currentView!!.findViewById<View>(R.id.traffic_news_content_zoom_view)
        assertEquals(View.GONE, sizes.visibility)
        tapOnScreen(described(main.currentView!!, main.getString(R.string.general_font_size)))
        assertTrue(sizes.isShown)
        tapOnScreen(described(sizes, main.getString(R.string.news_zoom_5)))
        assertEquals(View.GONE, sizes.visibility)
        assertEquals(140, main.oblaLioView.webView.settings.textZoom)
        tapOnScreen(described(main.currentView!!, main.getString(R.string.general_back_to_previous)))
        assertEquals("oblaLioView", main.currentViewName)
    }

    /** The detail's share button hands the item's text and link to the share chooser. */
    @Test
    fun sharesTheOpenItem() {
        val main = start()
        openFirstIncident(main)
        tapOnScreen(described(main.currentView!!, main.getString(R.string.general_share)))
        var chooser: Intent? = null
        waitFor { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Bus stop relocated at Nathan Road"))
        assertTrue(text, text.contains("action=openOblaLioDetail&type=i&id=1"))
    }

    /** The news page's "more" menu opened and its entry tapped. */
    private fun pick(main: MainActivity, entry: Int) {
        tapOnScreen(described(main.currentView!!, main.getString(R.string.general_more)))
        val menu = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.pop_up_menu_content_view)
        tapOnScreen((0 until menu.childCount).map { menu.getChildAt(it) }.first { it is TextView && it.text == main.getString(entry) })
    }

    /** The "more" menu's display switches: the incident rows show headline and preview, then the headline alone, then the preview alone. */
    @Test
    fun headlineAndPreviewModes() {
        val main = start()
        val list = incidents(main)
        fun label(position: Int, id: Int) = row(list, position).findViewById<TextView>(id)
        assertTrue((0..2).all { label(it, R.id.traffic_news_item_title_label).isShown && label(it, R.id.traffic_news_item_preview_label).isShown })
        pick(main, R.string.setting_traffic_news_preview_hide)
        assertTrue((2 downTo 0).none { label(it, R.id.traffic_news_item_preview_label).isShown })
        assertEquals("Bus stop relocated at Nathan Road", label(0, R.id.traffic_news_item_title_label).takeIf { it.isShown }?.text.toString())
        pick(main, R.string.setting_traffic_news_preview)
        pick(main, R.string.setting_traffic_news_headline_hide)
        assertTrue((0..2).none { label(it, R.id.traffic_news_item_title_label).isShown })
        assertEquals("Exit C is closed for maintenance; please use exit D.", label(2, R.id.traffic_news_item_preview_label).takeIf { it.isShown }?.text.toString())
    }

    /** The read filter (the "more" menu) and the arrangement tab's region tabs. */
    @Test
    fun readFilterAndRegionTabs() {
        val main = start()
        openFirstIncident(main)
        // The back key returns to the list.
        @Suppress("DEPRECATION") main.onBackPressed()
        assertEquals("oblaLioView", main.currentViewName)
        val page = main.currentView!!
        val list = page.findViewById<RecyclerView>(R.id.traffic_news_incident_recycler_view)
        pick(main, R.string.traffic_news_more_unread)
        assertEquals(2, list.adapter!!.itemCount)
        pick(main, R.string.traffic_news_more_read)
        assertEquals(1, list.adapter!!.itemCount)
        pick(main, R.string.traffic_news_more_all)

        // The arrangements tab, region HK first: the stub's one notice on Hong Kong Island.
        tab(page, 2)
        val notices = page.findViewById<RecyclerView>(R.id.traffic_news_arrangement_recycler_view)
        waitFor { (notices.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, notices.adapter!!.itemCount)
        tapOnScreen(page.findViewById(R.id.traffic_news_arrangement_kl_view))
        assertEquals(2, notices.adapter!!.itemCount)
        tapOnScreen(page.findViewById(R.id.traffic_news_arrangement_nt_view))
        assertEquals(0, notices.adapter!!.itemCount)
        assertTrue(page.findViewById<View>(R.id.traffic_news_arrangement_no_result_view).isShown)
    }

    /** The notice lines above the bottom menu (getMapViewNotice, asked as a page's menu is made): a line opens its page; none in force, the row closes. */
    @Test
    fun mapViewNoticeOpensAndCloses() {
        val main = start()
        val notices = main.homeView.bottomNav.mainLayout.tenthRow
        waitFor { notices.childCount > 0 }
        tapOnScreen(notices.getChildAt(0))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString, opened.dataString!!.contains("notice/1"))

        // After the notices' end the server has none: the news page's menu, made as the page opens, hides its row.
        System.setProperty("stub.clock", "2031-01-01T08:00")
        try {
            val row = openTrafficNews(main).findViewById<View>(R.id.traffic_news_menu_view).findViewById<ViewGroup>(R.id.header_line_view)
            waitFor { row.visibility == View.GONE }
            assertEquals(View.GONE, row.visibility)
            assertEquals(0, row.childCount)
        } finally {
            System.clearProperty("stub.clock")
        }
    }

    /** The announcement banner goes to the news page's bottom menu and back to the home page, by its HOME button or the back key. */
    @Test
    fun bannerReturnsToTheHomePage() {
        val main = start()
        val banner = main.announcementSection().announcementViewContainer
        val home = main.homeView.homeSearch.mainLayout.sharedViewContainer
        waitFor { banner.parent === home }
        openTrafficNews(main)
        assertTrue(banner.parent !== home)
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu0))
        assertEquals("homeView", main.currentViewName)
        assertTrue(banner.parent === home)
        openTrafficNews(main)
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(banner.parent === home)
    }

    /** The roadwork tab's region tabs: each lists the roadworks of its region (the answer's rid). */
    @Test
    fun roadworkRegionTabs() {
        val main = start()
        val page = openTrafficNews(main)
        tab(page, 1)
        val works = page.findViewById<RecyclerView>(R.id.traffic_news_roadwork_recycler_view)
        waitFor { (works.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, works.adapter!!.itemCount)
        tapOnScreen(page.findViewById(R.id.traffic_news_roadwork_hk_view))
        assertEquals(1, works.adapter!!.itemCount)
        assertTrue(texts(rows(works)[0]).contains("Harbour Road"))
        tapOnScreen(page.findViewById(R.id.traffic_news_roadwork_kl_view))
        assertEquals(1, works.adapter!!.itemCount)
        assertTrue(texts(rows(works)[0]).contains("Nathan Road"))
        tapOnScreen(page.findViewById(R.id.traffic_news_roadwork_nt_view))
        assertEquals(0, works.adapter!!.itemCount)
    }

    /** A roadwork row tapped opens its detail page, loaded from the server the app is set to (the stub server). */
    @Test
    fun roadworkRowOpensItsDetailPage() {
        val main = start()
        val page = openTrafficNews(main)
        tab(page, 1)
        val works = page.findViewById<RecyclerView>(R.id.traffic_news_roadwork_recycler_view)
        waitFor { (works.adapter?.itemCount ?: 0) > 0 }
        tapOnScreen(page.findViewById(R.id.traffic_news_roadwork_hk_view))
        tapOnScreen(rows(works)[0])
        val url = shadowOf(main.oblaLioView.webView).lastLoadedUrl
        assertTrue(url, url.startsWith(stubs.server.StubServer.shared().baseUrl() + "api/getroadworksdetail_html_ori_2.php?roadwork_id=RW002&"))
        // The page at that address is the roadwork's.
        assertTrue(java.net.URL(url).readText().contains("Harbour Road"))
    }

    /** The other-info messages asked for at the start are listed in the bottom menu's other functions; one tapped opens its page. */
    @Test
    fun otherInfoMessagesOpenTheirPages() {
        val main = start()
        waitFor { main.otherInfo.infoItems.size >= 3 }
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        fun lists(v: View): List<RecyclerView> = (if (v is RecyclerView) listOf(v) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        val list = lists(ShadowDialog.getLatestDialog().window!!.decorView).single { it.adapter === main.otherInfo.infoAdapter }
        // The sheet, dragged up by its tiles, shows the list's rows whole.
        dragTo(ShadowDialog.getLatestDialog().findViewById(R.id.other_function_tdapp_grid), list.getChildAt(list.childCount - 1), tap = false)
        val shown = rows(list)
        assertEquals(listOf("Road tolls", "Cross-harbour tunnel tolls", "Public transport fare concessions"), shown.map { texts(it).replace("|", "") })
        tapOnScreen(shown[1])
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString, opened.dataString!!.contains("web/info/tunnels.html"))
    }

    /** The my news choices are stored in mynews and sent with the push token; the other rows of mynews stay. */
    @Test
    fun myNewsChoicesStoredAndSent() {
        UiHelper.executeSql("INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETAPUSH', '1001', '', '', '', 0)", null)
        val main = start()
        UiHelper.setSharedPreferencesString(app, "pushToken", "token-my-news")
        val page = openTrafficNews(main)
        tab(page, 3)
        tapOnScreen(page.findViewById(R.id.traffic_news_my_news_page0_2_button))
        val myNews = main.oblaLioMyNewsView
        assertEquals(myNews.getRootView(), main.currentView)
        val categories = myNews.mainLayout.rowDivider as ViewGroup
        tapOnScreen(categories.getChildAt(0))
        tapOnScreen(categories.getChildAt(1))
        // Next turns from the categories' step to the districts' (one step shown at a time), Next again to the silent periods'.
        tapOnScreen(myNews.mainLayout.sideText)
        assertEquals(false, categories.isShown)
        assertTrue(myNews.mainLayout.footerLayout.isShown)
        tapOnScreen(myNews.mainLayout.quaternaryButton)
        // The silent periods' Back goes to the districts.
        tapOnScreen(myNews.mainLayout.listTitleText)
        assertTrue(myNews.mainLayout.footerLayout.isShown)
        tapOnScreen(myNews.mainLayout.quaternaryButton)
        // A Finish button of the page (each saves the choices).
        tapOnScreen(views(myNews.getRootView()).first { it is android.widget.Button && it.isShown && it.text == main.getString(R.string.my_news_finish) })
        waitFor { stubs.server.api.SetMyTraffic.SUBSCRIBERS["token-my-news"] != null }
        val stored = UiHelper.executeSql("SELECT code FROM mynews WHERE type='NOTIFICATION'", null)
        assertEquals(2, stored.size)
        @Suppress("UNCHECKED_CAST")
        val sent = stubs.server.api.SetMyTraffic.SUBSCRIBERS["token-my-news"]!!["mynews"] as List<Map<String, Any>>
        assertEquals(2, sent.count { it["type"] == "NOTIFICATION" })
        assertEquals(1, UiHelper.executeSql("SELECT code FROM mynews WHERE type='ETAPUSH'", null).size)
    }

    /** A notification's news item the server does not have: the detail page tells of the error, and its Back returns home. */
    @Test
    fun unknownNewsItemTellsOfTheError() {
        val tap = Intent(app, MainActivity::class.java).putExtra("google.message_id", "m-99").putExtra("doc", "99")
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        fun shown(text: Int) = views(main.window.decorView).firstOrNull { it is TextView && it.isShown && it.text == main.getString(text) }
        waitFor(clockMs = 100) { shown(R.string.general_connection_error) != null }
        assertEquals("oblaLioDetailView", main.currentViewName)
        assertTrue(shown(R.string.general_connection_error) != null)
        assertEquals(null, shadowOf(main.oblaLioView.webView).lastLoadDataWithBaseURL)
        tapOnScreen(shown(R.string.general_back_to_previous)!!)
        assertEquals("homeView", main.currentViewName)
    }
}
