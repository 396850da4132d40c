package com.galbefen

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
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
import stubs.server.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * The live traffic webcast (the real-time page's webcast tab), and the video player
 * page of the VR promotion (the VR player tile, the home's news list).
 */
@RunWith(RobolectricTestRunner::class)
class VideoTest : AppTest() {
    private var language = ""
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun start() {
        language = Main.languageCode
        Main.languageCode = "EN"
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idle()
    }

    @After
    fun restoreLanguage() {
        Main.languageCode = language
    }

    private fun idle(ms: Long = 200) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(50)
        }
        idle()
    }

    /** The visible texts under a view, in order. */
    private fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the label in a row of tabs; the row's page drawn first, as the screen draws it, ends its scroll to the picked tab (its scroller takes no touch until then). */
    private fun tap(root: View, label: String) {
        idle(500)
        val row = root.parent as View
        row.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(row.width, row.height, android.graphics.Bitmap.Config.ARGB_8888)))
        fun find(v: View): TextView? = when (v) {
            is TextView -> v.takeIf { it.text.toString() == label }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        tapOnScreen(find(root)!!)
        idle()
    }

    /** Swipes the banner [list] left, a finger's drag of a third of its width at a time, until the middle of its row of [position] shows in it: that row. */
    private fun swipeTo(list: RecyclerView, position: Int): View {
        val seen = android.graphics.Rect()
        repeat(12) {
            list.findViewHolderForAdapterPosition(position)?.itemView?.takeIf { row ->
                val at = IntArray(2).also { row.getLocationOnScreen(it) }
                row.getGlobalVisibleRect(seen) && seen.contains(at[0] + row.width / 2, at[1] + row.height / 2)
            }?.let { return it }
            val at = IntArray(2).also { list.getLocationInWindow(it) }
            val (x, y) = at[0] + list.width * 2 / 3f to at[1] + list.height / 2f
            val t = android.os.SystemClock.uptimeMillis()
            for ((i, action) in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP).withIndex())
                list.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 200L, action, x - list.width / 3f * minOf(i, 2) / 2, y, 0))
            idle(500)
        }
        throw AssertionError("row $position not shown")
    }

    /** The webcast tab of the real-time page (bottom menu REALTIME), with the server's locations listed. */
    private fun openWebcast(): View {
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu4))
        idle(1000)
        tap(main.findViewById(R.id.live_traffic_conditions_tab_view), main.getString(R.string.live_traffic_webcast))
        val scroll = main.findViewById<View>(R.id.webcast_scroll)
        waitFor { texts(scroll).isNotEmpty() }
        return scroll
    }

    private fun stream() = shadowOf(main.findViewById<VideoView>(R.id.webcast_video_view))

    @Test
    fun webcastListsTheLocationsAndPlaysThePickedOnesStream() {
        val locations = openWebcast()
        assertEquals(listOf("Hong Kong Island", "Kowloon", "Tuen Mun", "Tsuen Wan", "Boundary Bridge"), texts(locations))
        // The server's list takes the built-in buttons' place; its remark counts the locations.
        assertEquals(View.GONE, main.findViewById<View>(R.id.webcast_placeholder_view).visibility)
        assertEquals("Live pictures of the road traffic at 5 locations, updated continuously.",
            main.findViewById<TextView>(R.id.webcast_remark_label).text.toString())
        // The first location plays at once, the one picked next, from the stub server.
        val base = StubServer.shared().baseUrl()
        assertTrue(stream().videoURIString, stream().videoURIString.startsWith(base + "live/hk/playlist.m3u8?imei="))
        tap(locations, "Tuen Mun")
        val url = stream().videoURIString
        assertTrue(url, url.startsWith(base + "live/tm/playlist.m3u8?imei=") && url.contains("&token="))
        val playlist = (URL(url).openConnection() as HttpURLConnection).inputStream.bufferedReader().readText()
        assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains(".ts"))
        // The location's map picture is fetched from the server.
        waitFor { StubServer.shared().served().any { it.contains("webcast_tm") } }
        assertTrue(StubServer.shared().served().any { it.contains("webcast_tm") })
    }

    @Test
    fun aStreamThatFailsIsRetriedThreeTimesThenShowsTheLoadingState() {
        val locations = openWebcast()
        tap(locations, "Kowloon")
        val errors = stream().onErrorListener
        val loading = main.findViewById<View>(R.id.webcast_loading_text)
        // The player reports an error: the location is asked again, three times in all.
        for (attempt in 1..3) {
            assertTrue(errors.onError(null, 1, 0))
            idle()
            assertTrue(stream().videoURIString.contains("live/kl/"))
            assertEquals(View.INVISIBLE, loading.visibility)
        }
        // A fourth error gives up: the video goes and the loading text shows.
        errors.onError(null, 1, 0)
        idle(1500)
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.webcast_video_view).visibility)
        // The about button (set once the list arrived) shows the about dialog.
        val about = main.findViewById<View>(R.id.webcast_about_button)
        dragInto(about.parent.parent as View) { about }
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** The VR promotion's pop-up on show: its picture, tapped, opens the player page on the promotion's video. */
    private fun playFromPopup() {
        val dialog = main.homeView.homeSearch.promotionDialog.dialog
        assertTrue(dialog.isShowing)
        // The promotion's picture, once it is in (a plain placeholder until then).
        waitFor { dialog.findViewById<android.widget.ImageView>(R.id.ad_dynamic_image)?.drawable is android.graphics.drawable.BitmapDrawable }
        tapOnScreen(dialog.findViewById(R.id.ad_dynamic_image))
        idle()
        val page = main.customerYoutubePlayer.getView()
        assertTrue(main.currentView === page && page.isShown)
        assertTrue(texts(page).contains(main.getString(R.string.shortcut_vr_player)))
        assertEquals(StubServer.shared().baseUrl() + "web/video/vr0163?lang=EN",
            shadowOf(page.findViewById<WebView>(R.id.webviewPlayer2)).lastLoadedUrl)
        assertTrue(!dialog.isShowing)
    }

    private fun vrPromotionLoaded() = waitFor { main.homeView.homeSearch.tempList.any { it.promoRef == "PRF0000171" } }

    @Test
    fun theVrPlayerTileOpensThePlayerPageOnItsVideo() {
        vrPromotionLoaded()
        // Other functions, then the VR player tile: the shortcut comes back to this screen with its mode.
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val grid = ShadowDialog.getLatestDialog().findViewById<androidx.gridlayout.widget.GridLayout>(R.id.other_function_all_grid)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.short_cut_label).text == main.getString(R.string.shortcut_vr_player) }
            .findViewById<View>(R.id.short_cut_btn).let { tapOnScreen(it) }
        val shortcut = shadowOf(main).nextStartedActivity
        assertEquals("vr_player", shortcut.getStringExtra("deeplink_mode"))
        controller.newIntent(shortcut)
        idle(1000)
        playFromPopup()
    }

    @Test
    fun theVrPromotionOfTheNewsListOpensThePlayerPage() {
        vrPromotionLoaded()
        // The home's news list opened by its header, and its VR promotion tapped: its pop-up.
        val search = main.homeView.homeSearch
        val banner = search.mainLayout.infoRecyclerView
        val page = generateSequence(banner.parent as View) { it.parent as? View }.first { it is androidx.core.widget.NestedScrollView }
        dragInto(page) { search.mainLayout.infoHeader }
        idle()
        val position = search.tempList.indexOfFirst { it.promoRef == "PRF0000171" }
        dragInto(page, tap = false) { banner }
        tapOnScreen(swipeTo(banner, position))
        idle()
        playFromPopup()
    }
}
