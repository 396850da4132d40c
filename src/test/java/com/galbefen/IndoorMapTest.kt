package com.galbefen

import android.view.KeyEvent
import android.widget.TextView
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galbefen.activity.BramerelMapActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * The place popup's PTI action (a long press on the home map at a PTI) opens its indoor map
 * page: the drop-in module's screen of that place, from the stub's indoor-map server, whose category,
 * place and Direction open their screens; back on a place returns to the list, on the place's sheet closes it.
 */
@RunWith(RobolectricTestRunner::class)
class IndoorMapTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = startWithTransportDatabase()
        ShadowLooper.idleMainLooper()
    }

    /** The texts of the Compose screens inside a view. */
    private fun texts(root: View): List<String> =
        views(root).filterIsInstance<RootForTest>().flatMap { it.measureAndLayoutForTest(); texts(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /** The Compose node under root that shows text, laid out. */
    private fun node(root: View, text: String): SemanticsNode {
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) n else n.children.firstNotNullOfOrNull { find(it) }
        return views(root).filterIsInstance<RootForTest>().firstNotNullOf { it.measureAndLayoutForTest(); find(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** Taps, as a finger does at its place in the window, the Compose node that shows text (or the nearest clickable node around it); it must show. */
    private fun tap(root: View, text: String) {
        var node = node(root, text)
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        val at = node.boundsInWindow
        assertTrue("$text shown at $at", at.width > 0 && at.height > 0 && at.top >= 0 && at.bottom <= root.rootView.height)
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            root.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, action, at.center.x, at.center.y, 0))
        ShadowLooper.idleMainLooper()
    }

    /** A finger's drag, from the Compose node that shows text up by half the window, in steps as a finger moves; the screen settles after it. */
    private fun dragUp(root: View, text: String) {
        val at = node(root, text).boundsInWindow.center
        val window = root.rootView
        val down = android.os.SystemClock.uptimeMillis()
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        for (step in 1..10) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, at.x, at.y - window.height / 2f * step / 10, 0))
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at.x, at.y - window.height / 2f, 0))
        repeat(20) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    @Test
    fun popupsPtiActionOpensItsIndoorMap() {
        // A long press on the home map at the Star Ferry PTI opens the place popup; its PTI row opens the indoor map.
        main.homeView.map.moveToZoom(22.2938, 114.1686, 18)
        val mapView = main.homeView.map.mapView
        val popup = longPressMiddle(mapView)
        // Its actions come with the point's name, from the server's answer.
        waitFor { views(popup.window!!.decorView).any { it is TextView && it.text == main.getString(R.string.pti_map) } }
        fun openPti(): BramerelMapActivity {
            tapOnScreen(views(popup.window!!.decorView).filterIsInstance<TextView>().first { it.text == main.getString(R.string.pti_map) }.let { it.parent as View })
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(BramerelMapActivity::class.java.name, intent.component!!.className)
            assertEquals("PTI_SFT", intent.getStringExtra("id"))
            return Robolectric.buildActivity(BramerelMapActivity::class.java, intent).setup().get()
        }
        var map = openPti()
        var screen = map.findViewById<View>(R.id.mainContainer)
        // The place's sheet, from the stub's indoor-map server: its name, address and categories.
        waitFor { "Transport" in texts(screen) }
        val shown = texts(screen)
        assertTrue(shown.toString(), "Star Ferry Public Transport Interchange" in shown && " Salisbury Road" in shown && "Restroom" in shown)
        assertTrue(StubServer.shared().served().containsAll(listOf("bms/api/v4/venues/PTI_SFT 200", "bms/api/v3/categories 200")))
        // Back on the sheet closes the page.
        map.onBackPressedDispatcher.onBackPressed()
        assertTrue(map.isFinishing)

        // Opened again: a category lists its places, a place opens its detail (whose back returns to the list), Direction the route planner.
        map = openPti()
        screen = map.findViewById<View>(R.id.mainContainer)
        waitFor { "Transport" in texts(screen) }
        // The place's sheet, dragged up by its name, shows its categories.
        dragUp(screen, "Star Ferry Public Transport Interchange")
        tap(screen, "Transport")
        waitFor(clockMs = 500) { "Bus bays 1 to 4" in texts(screen) }
        tap(screen, "Bus bays 1 to 4")
        waitFor { texts(screen).containsAll(listOf("Direction", "Star Ferry bus terminus")) }
        assertTrue(StubServer.shared().served().containsAll(listOf("bms/api/v3/pois 200", "bms/api/v4/pois/P0301 200")))
        map.onBackPressedDispatcher.onBackPressed()
        waitFor(clockMs = 500) { texts(screen).let { "Direction" !in it && "Bus bays 1 to 4" in it } }
        assertTrue(texts(screen).toString(), texts(screen).let { "Direction" !in it && "Bus bays 1 to 4" in it })
        tap(screen, "Bus bays 1 to 4")
        waitFor { "Direction" in texts(screen) }
        tap(screen, "Direction")
        waitFor { "Choose destination" in texts(screen) }
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(map.isFinishing)

        // Opened once more and made anew, as a turn of the screen does: the place's sheet shows again.
        screen = Robolectric.buildActivity(BramerelMapActivity::class.java, map.intent).setup().recreate().get().findViewById<View>(R.id.mainContainer)
        waitFor { "Transport" in texts(screen) }
        assertTrue(texts(screen).toString(), "Transport" in texts(screen))
    }
}
