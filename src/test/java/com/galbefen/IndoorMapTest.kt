package com.galbefen

import android.view.KeyEvent
import android.view.View
import app.pti.PtiLocationHandler
import app.screen.AnnouncementViewBinding
import app.binding.RecyclerViewBinding
import app.ui2.TransportListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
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

/** Job 51: a PTI of the PTI list opens its indoor map page, with the PTI's id and name; back closes it. */
@RunWith(RobolectricTestRunner::class)
class IndoorMapTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun ptiRowOpensItsIndoorMap() {
        val list = RecyclerView(main)
        val page = object : AnnouncementViewBinding {
            override val mainActivity: Any = main
            override var ptiLocationAdapter: TransportListAdapter? = null
            override val mainLayout = RecyclerViewBinding(LinearLayout(main), LinearLayout(main), list)
        }
        PtiLocationHandler(page, 1).invoke("""[{"NAME":"Central PTI","ID":"pti-7"}]""")
        val rows = page.ptiLocationAdapter!!
        assertEquals(1, rows.itemCount)
        val row = rows.onCreateViewHolder(list, rows.getItemViewType(0))
        rows.onBindViewHolder(row, 0)
        row.itemView.performClick()

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(BramerelMapActivity::class.java.name, intent.component!!.className)
        assertEquals("pti-7", intent.getStringExtra("id"))
        assertEquals("Central PTI", intent.getStringExtra("name"))
        val map = Robolectric.buildActivity(BramerelMapActivity::class.java, intent).setup().get()
        assertTrue(map.findViewById<View>(R.id.mainContainer).isShown)
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(map.isFinishing)
    }
}
