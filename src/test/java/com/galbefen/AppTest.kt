package com.galbefen

import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import stubs.server.StubServer

/** Runs each test of a class in English and gives the user's language back after it. */
class InEnglish : org.junit.rules.ExternalResource() {
    private var language = ""

    override fun before() {
        language = Main.languageCode
        Main.languageCode = "EN"
    }

    override fun after() {
        Main.languageCode = language
    }
}

/** What every test of the app needs before it starts the app's screens. */
abstract class AppTest {
    companion object {
        /** The main screens the last test started. */
        private val started = ArrayList<MainActivity>()

        /**
         * The app's servers are the local stand-in. All test classes share one sandbox and Main
         * reads the address once, when the first of them starts the app: so each class starts it.
         */
        @JvmStatic @BeforeClass fun server() {
            StubServer.shared()
            // On a phone the runtime's handler ends the app on a thread's uncaught exception; Crashlytics,
            // finding no handler before its own, would end the test JVM with System.exit: this one logs it.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { t, e ->
                System.err.println("Uncaught exception on thread ${t.name}"); e.printStackTrace()
            }
        }
    }

    /**
     * Runs the main looper until done() holds (or timeoutMs pass), then once more; with clockMs the
     * looper's clock moves on that much each turn, so the requests the app posts with a delay are sent.
     */
    fun waitFor(timeoutMs: Long = 15000, clockMs: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            if (clockMs > 0) ShadowLooper.idleMainLooper(clockMs, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** A view and all the views inside it. */
    fun views(v: android.view.View): List<android.view.View> =
        listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** A long press at the middle of [map], as a finger makes it (down, the long-press time, up); the dialog shown last. */
    fun longPressMiddle(map: android.view.View): android.app.Dialog {
        val t = android.os.SystemClock.uptimeMillis()
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0))
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100L, TimeUnit.MILLISECONDS)
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        return org.robolectric.shadows.ShadowDialog.getLatestDialog()
    }

    /** Two taps at the middle of [map], as a finger zooms it in a step, and a second for the zoom to end. */
    fun doubleTapMiddle(map: android.view.View) {
        val t = android.os.SystemClock.uptimeMillis()
        for (at in listOf(t, t + 100)) for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at + if (action == android.view.MotionEvent.ACTION_UP) 30 else 0, action, map.width / 2f, map.height / 2f, 0))
        repeat(20) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
    }

    /**
     * A drag of [map] from its middle by [dx], [dy] pixels, as a finger makes it (down, a move, up);
     * given the screen's [window], the touches go to it at the map's place there, a quarter down (clear of the centre button).
     */
    fun dragMiddle(map: android.view.View, dx: Float, dy: Float, window: android.view.View? = null) {
        val at = IntArray(2).also { if (window != null) map.getLocationInWindow(it) }
        val (x, y) = at[0] + map.width / 2f to at[1] + map.height / if (window != null) 4f else 2f
        val t = android.os.SystemClock.uptimeMillis()
        (window ?: map).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        for (action in listOf(android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP))
            (window ?: map).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, action, x + dx, y + dy, 0))
    }

    /**
     * The server's answers on their way are let in, and the screen they change is laid out, before a
     * finger comes: a tap while an answer rebuilds the views under it is lost (its click is dropped
     * with the view taken off the screen), where a user sees the screen settle first.
     */
    fun settle() {
        val requests = httpclient.AsyncHttpClient::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as java.util.concurrent.ThreadPoolExecutor
        // The answers let in may ask again: until none is on its way.
        for (turn in 1..10) { waitFor(5000) { requests.activeCount == 0 }; if (requests.activeCount == 0) break }
    }

    /** A tap on [view] as a finger makes it (down, up at its middle), given to its window at the view's place there; its middle must show. */
    fun tapOnScreen(view: android.view.View) {
        settle()
        org.junit.Assert.assertTrue("$view shown", view.width > 0 && inWindow(view))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, action, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    /** The handle of [page]'s panel tapped, as a finger steps the panel to its next state. */
    fun tapHandle(page: app.ui4.ExpandViewController) = tapOnScreen(page.mainLayout.expandViewLinearArrowLineView)

    /** [page]'s panel pulled fully up, its handle dragged by a finger to the top of the screen. */
    fun pullUpByHandle(page: app.ui4.ExpandViewController) {
        val handle = page.mainLayout.expandViewLinearArrowLineView
        dragMiddle(handle, 0f, -handle.rootView.height.toFloat(), handle.rootView)
        ShadowLooper.idleMainLooper()
    }

    /** [view] shown with a size, and its middle inside its window, not clipped by the scroll views around it. */
    fun inWindow(view: android.view.View): Boolean {
        val (shown, at) = android.graphics.Rect() to IntArray(2).also { view.getLocationInWindow(it) }
        return view.isShown && view.height > 0 && view.getGlobalVisibleRect(shown) && shown.contains(at[0] + view.width / 2, at[1] + view.height / 2)
    }

    /**
     * Drags [scroll] (a page's scroll view, list or panel) up by half its height at a time, as a
     * finger does at its place in the window, until [view] lies inside the window; then taps [view]
     * unless [tap] is false.
     */
    fun dragTo(scroll: android.view.View, view: android.view.View, tap: Boolean = true) {
        repeat(20) {
            if (inWindow(view)) return@repeat
            val at = IntArray(2).also { scroll.getLocationInWindow(it) }
            val x = at[0] + scroll.width / 2f
            val (from, to) = at[1] + scroll.height * 3 / 4f to at[1] + scroll.height / 4f
            val t = android.os.SystemClock.uptimeMillis()
            scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0))
            for (step in 1..4) scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100L, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 4, 0))
            scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, to, 0))
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        }
        org.junit.Assert.assertTrue("$view inside the window", inWindow(view))
        if (tap) tapOnScreen(view)
    }

    /**
     * Drags [scroll] (up, or down to a view above it) half its height at a time, as a finger does,
     * until the middle of the view [find] gives (none yet: further down) shows, not clipped by a
     * scroll view, list or the window; then taps it there, unless [tap] is false.
     */
    fun dragInto(scroll: android.view.View, tap: Boolean = true, find: () -> android.view.View?) {
        fun mid(v: android.view.View) = IntArray(2).also { v.getLocationInWindow(it) }.let { android.graphics.Point(it[0] + v.width / 2, it[1] + v.height / 2) }
        fun shows(v: android.view.View?) = android.graphics.Rect().let { r -> v != null && v.isShown && v.getGlobalVisibleRect(r) && r.contains(mid(v).x, mid(v).y) }
        frame(scroll)
        repeat(20) {
            if (shows(find())) return@repeat
            val x = mid(scroll).x.toFloat(); val y = mid(scroll).y.toFloat()
            val dy = scroll.height / 4f * if (find()?.let { mid(it).y < y } == true) 1 else -1
            val t = android.os.SystemClock.uptimeMillis()
            scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y - dy, 0))
            for (step in 1..4) scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100L, android.view.MotionEvent.ACTION_MOVE, x, y - dy + dy * step / 2, 0))
            scroll.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, y + dy, 0))
            // The fling the drag leaves runs out first: a touch while it runs would only stop it.
            repeat(6) { frame(scroll) }
        }
        settle()
        org.junit.Assert.assertTrue("${find()} shown", shows(find()))
        if (tap) tapOnScreen(find()!!)
    }

    /**
     * Half a second on, and the frame a phone draws then: a scroll view's animated scroll (a tab
     * bar's scroll to its tab) moves on as a frame is drawn only, and one still running takes a
     * finger's touch for a drag.
     */
    fun frame(v: android.view.View) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        views(v.rootView).forEach { it.computeScroll() }
    }

    /** Taps the map view, as a finger does, where a marker (the one of [id], of the layer [type], if given) is drawn. */
    fun tapMarker(map: com.galbefen.map.MwyMapView, id: String? = null, type: String? = null) {
        ShadowLooper.idleMainLooper()
        val point = (0 until map.width step 2).flatMap { x -> (0 until map.height step 2).map { y -> Pair(x.toFloat(), y.toFloat()) } }
            .first { map.markerAt(it.first, it.second).let { at -> at != null && (id == null || at.second.id == id) && (type == null || at.first.type == type) } }
        val time = android.os.SystemClock.uptimeMillis()
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, point.first, point.second, 0))
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, point.first, point.second, 0))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    /**
     * The user moves a map (the home map unless [on]) to a point, long-presses it and taps the popup's
     * action [label] on the screen once the point is named: that name.
     */
    fun pickOnMap(main: MainActivity, lat: Double, lon: Double, label: Int, on: app.map2.MapOverlayController = main.homeView.map): String {
        on.moveTo(lat, lon)
        longPressMiddle(on.mapView)
        // The popup (a loading dialog may show and go after it).
        val popup = org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<android.view.View>(R.id.map_long_press_content_info_location_label) != null }
        val name = popup.findViewById<android.widget.TextView>(R.id.map_long_press_content_info_location_label)
        waitFor(15000, 50) { name.text.isNotEmpty() }
        val grid = popup.findViewById<android.view.ViewGroup>(R.id.map_long_press_menu_grid_view)
        tapOnScreen((0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.long_press_dialog_item_label).text == main.getString(label) })
        return name.text.toString()
    }

    /**
     * The phone's back key, pressed and let go, as the system hands it to the screen (MainActivity's
     * onBackPressed, not the back dispatcher's default, which closes the screen).
     */
    fun backKey(activity: android.app.Activity) {
        for (action in listOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Taps on the screen the home tile whose label reads [label] under [root], once a finger's drags of
     * its pager (sideways, to the tile's page) and of the page's scroll view (the home panel's, the
     * dialog's) show its whole button; delivers what it starts back to the home screen ([home], single
     * top, if given), as the system delivers it.
     */
    fun tapTile(home: org.robolectric.android.controller.ActivityController<MainActivity>?, root: android.view.View, label: String) {
        // The tile as it stands now: the tiles are built again when the server's titles for them come.
        settle()
        fun tile() = views(root).first { it is android.widget.TextView && it !is android.widget.Button && it.text.toString() == label }
            .let { text -> (text.parent.parent as android.view.View).findViewById<android.view.View>(R.id.short_cut_btn) }
        val above = generateSequence(tile().parent as? android.view.View) { it.parent as? android.view.View }.toList()
        val pager = above.firstOrNull { it is androidx.viewpager2.widget.ViewPager2 }
        val scroll = above.firstOrNull { it is androidx.core.widget.NestedScrollView || it is android.widget.ScrollView }
        fun drag(v: android.view.View, dx: Float, dy: Float) {
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
            val t = android.os.SystemClock.uptimeMillis()
            v.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
            for (step in 1..4) v.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 100L, android.view.MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0))
            v.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        repeat(10) {
            val (shown, button) = android.graphics.Rect() to tile()
            if (button.getGlobalVisibleRect(shown) && shown.height() == button.height && shown.width() == button.width) return@repeat
            val (at, top) = IntArray(2).also { button.getLocationInWindow(it) } to IntArray(2).also { scroll?.getLocationInWindow(it) }[1]
            if (pager != null && (at[0] < 0 || at[0] + button.width > button.rootView.width)) drag(pager, if (at[0] > 0) -pager.width / 2f else pager.width / 2f, 0f)
            else if (scroll != null) drag(scroll, 0f, if (at[1] > top) -scroll.height / 3f else scroll.height / 3f)
        }
        settle()
        tapOnScreen(tile())
        home?.newIntent(org.robolectric.Shadows.shadowOf(home.get()).nextStartedActivity)
    }

    /** The app under test. */
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /**
     * A transport page an earlier test left open goes on updating its nearby routes in its scope (on
     * the main looper: NearbyRouteUpdater reads Main.transportDatabase, which a later test clears to
     * test the download at the start): that work is stopped, and this test's main screens are noted.
     */
    @Before
    fun stopEarlierTransportPages() {
        for (main in started) main.transportViewInstance?.scope?.cancel()
        started.clear()
        app.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: android.app.Activity, state: android.os.Bundle?) { if (a is MainActivity) started.add(a) }
            override fun onActivityStarted(a: android.app.Activity) {}
            override fun onActivityResumed(a: android.app.Activity) {}
            override fun onActivityPaused(a: android.app.Activity) {}
            override fun onActivityStopped(a: android.app.Activity) {}
            override fun onActivitySaveInstanceState(a: android.app.Activity, state: android.os.Bundle) {}
            override fun onActivityDestroyed(a: android.app.Activity) {}
        })
    }

    /**
     * The stub's lines run from about 06:00 to 23:45 (Hong Kong), and outside those hours getEtaAva
     * lists them as having no arrivals: a class whose tests read arrivals sets this, and the stub's
     * clock is then 10:00 today, whatever the hour the tests run.
     */
    open val inServiceHours = false

    @Before
    fun setStubClock() {
        if (inServiceHours) System.setProperty("stub.clock", java.time.LocalDate.now(java.time.ZoneId.of("Asia/Hong_Kong")).atTime(10, 0).toString())
    }

    @After
    fun clearStubClock() { if (inServiceHours) System.clearProperty("stub.clock") }

    /**
     * The offline transport database as a first start brings it (getFile), for a test whose page reads
     * it. A download that an earlier test's start began and that ended with that test's looper never
     * clears its flag, and the app asks for none while the flag is up: after a wait, it is taken down.
     */
    fun startWithTransportDatabase(): MainActivity = startControllerWithTransportDatabase().get()

    /** The same start, giving the activity's controller (for a test that delivers it intents). */
    fun startControllerWithTransportDatabase(): org.robolectric.android.controller.ActivityController<MainActivity> {
        waitFor { !Main.isOfflineDbProcessing }
        Main.isOfflineDbProcessing = false
        Main.transportDatabase = null
        val home = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(20000) { Main.transportDatabase != null && !Main.isOfflineDbProcessing }
        org.junit.Assert.assertTrue("the database getFile serves is in place", Main.transportDatabase != null)
        return home
    }

    /**
     * Route 1's stop at Star Ferry and the Harbour City car park bookmarked as their bookmark buttons
     * store them; toHome "Y" puts them on the home strips.
     */
    fun bookmarkStopAndCarPark(toHome: String) {
        UiHelper.executeSql("INSERT INTO e_bookmark_route_stop (routeId, routeName, companyCode, routeSeq, routeType, specialType, lang, stopID, stopSeq, toHome) VALUES (?,?,?,?,?,?,?,?,?,?)",
            arrayListOf(hashMapOf('s' to "101"), hashMapOf('s' to "1"), hashMapOf('s' to "KMB"), hashMapOf('s' to "1"), hashMapOf('s' to "BUS"),
                hashMapOf('s' to "0"), hashMapOf('s' to "EN"), hashMapOf('s' to "1001"), hashMapOf('s' to "1"), hashMapOf('s' to toHome)))
        UiHelper.executeSql("INSERT INTO e_bookmark_carpark (parkid, eparkid, name, address, lon, lat, toHome) VALUES (?,?,?,?,?,?,?)",
            arrayListOf(hashMapOf('s' to "CP001"), hashMapOf('s' to "CP001"), hashMapOf('s' to "Harbour City Car Park"),
                hashMapOf('s' to "3-27 Canton Road"), hashMapOf('s' to "114.169"), hashMapOf('s' to "22.2959"), hashMapOf('s' to toHome)))
    }

    /**
     * The server's answers still on their way when a test ends are let in while its screen is up: one
     * posted to the main looper after the end ran in the next test's start, before its application was
     * set, and failed there (a loading dialog that could not load its drawable).
     */
    @After
    fun letPendingAnswersIn() = settle()

    /** A returning user, who has ticked the tips' "don't show again": the splash opens home (StartTest's tips test clears it). */
    @Before
    fun tipsNotShownAgain() = UiHelper.setSharedPreferencesString(app, "tipNotShowAgain_" + Main.tipsKey, "Y")

    /** On a phone Firebase's start-up provider does this before any activity; Robolectric starts no providers. */
    @Before
    fun startFirebase() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    }
}
