package com.galbefen

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import app.bookmark2.BookmarkAdapter
import app.click.SwitchClickListener
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 28: a bookmarked stop's ETA push: the days and time picked are saved in mynews for the upload. */
@RunWith(RobolectricTestRunner::class)
class EtaPushTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun codes(type: String): List<String> {
        val rows = UiHelper.executeSql("SELECT code FROM mynews WHERE type=?", arrayListOf(hashMapOf('s' to type)))
        return rows.indices.map { UiHelper.getResultField(it, "code", rows)!! }
    }

    @Test
    fun pickedDaysAndTimeAreSaved() {
        val stop = JSONObject().put("ROUTE_ID", "101").put("COMPANY_CODE", "KMB").put("ROUTE_SEQ", "1")
            .put("FROM_STOP_ID", "1001").put("FROM_STOP_SEQ", "3")
        SwitchClickListener(11, stop, BookmarkAdapter(main, emptyList()) {}).onClick(View(main))
        val page = main.routeStopPushSettingView
        assertSame(page.mainLayout.root, main.currentView)

        // Monday, the first chip of the first slot, then its time.
        page.mainLayout.routeStopPushSettingFlexbox1.getChildAt(0).performClick()
        page.mainLayout.routeStopPushSettingTimeValue1.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(8, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("08:30", page.mainLayout.routeStopPushSettingTimeValue1.text.toString())

        page.mainLayout.routeStopPushSettingButton3.performClick()
        assertEquals(listOf("101||KMB||1||1001||3"), codes("ETAPUSH"))
        assertEquals(listOf("1"), codes("ETAPERIOD"))
        assertEquals(listOf("08:30"), codes("ETATIME"))
    }
}
