package com.galbefen

import android.view.KeyEvent
import android.view.View
import app.pti.PtiLocationHandler
import app.screen.AnnouncementViewBinding
import app.binding.RecyclerViewBinding
import app.ui2.TransportListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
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
 * Job 51: a PTI of the PTI list opens its indoor map page, with the PTI's id and name: the drop-in
 * module's screen of that place, from the stub's indoor-map server, whose category, place and
 * Direction open their screens; back closes it.
 */
@RunWith(RobolectricTestRunner::class)
class IndoorMapTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    /** The texts of the Compose screens inside a view. */
    private fun texts(root: View): List<String> =
        views(root).filterIsInstance<RootForTest>().flatMap { it.measureAndLayoutForTest(); texts(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    /** Taps the Compose node that shows text (or the nearest clickable node around it). */
    private fun tap(root: View, text: String) {
        fun find(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) n else n.children.firstNotNullOfOrNull { find(it) }
        var node = views(root).filterIsInstance<RootForTest>().firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!()
    }

    @Test
    fun ptiRowOpensItsIndoorMap() {
        val list = RecyclerView(main)
        val page = object : AnnouncementViewBinding {
            override val mainActivity: Any = main
            override var ptiLocationAdapter: TransportListAdapter? = null
            override val mainLayout = RecyclerViewBinding(LinearLayout(main), LinearLayout(main), list)
        }
        PtiLocationHandler(page, 1).invoke("""[{"NAME":"Star Ferry Public Transport Interchange","ID":"PTI_SFT"}]""")
        val rows = page.ptiLocationAdapter!!
        assertEquals(1, rows.itemCount)
        val row = rows.onCreateViewHolder(list, rows.getItemViewType(0))
        rows.onBindViewHolder(row, 0)
        row.itemView.performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BramerelMapActivity::class.java.name, intent.component!!.className)
        assertEquals("PTI_SFT", intent.getStringExtra("id"))
        val map = Robolectric.buildActivity(BramerelMapActivity::class.java, intent).setup().get()
        val screen = map.findViewById<View>(R.id.mainContainer)
        // The place's sheet, from the stub's indoor-map server: its name, address and categories.
        waitFor { "Transport" in texts(screen) }
        val shown = texts(screen)
        assertTrue(shown.toString(), "Star Ferry Public Transport Interchange" in shown && " Salisbury Road" in shown && "Restroom" in shown)
        assertTrue(StubServer.shared().served().containsAll(listOf("bms/api/v4/venues/PTI_SFT 200", "bms/api/v3/categories 200")))
        // A category lists its places, a place opens its detail, Direction the route planner.
        tap(screen, "Transport")
        waitFor(clockMs = 500) { "Bus bays 1 to 4" in texts(screen) }
        tap(screen, "Bus bays 1 to 4")
        waitFor { texts(screen).containsAll(listOf("Direction", "Star Ferry bus terminus")) }
        assertTrue(StubServer.shared().served().containsAll(listOf("bms/api/v3/pois 200", "bms/api/v4/pois/P0301 200")))
        tap(screen, "Direction")
        waitFor { "Choose destination" in texts(screen) }
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(map.isFinishing)
    }
}
