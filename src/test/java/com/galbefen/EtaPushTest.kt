package com.galbefen

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import app.util2.UiHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.api.SetMyTraffic

/**
 * The bell of a route stop bookmarked on the home strip opens its ETA push page; the days
 * and time picked are saved in mynews and sent with the push token (setMyTraffic).
 */
@RunWith(RobolectricTestRunner::class)
class EtaPushTest : AppTest() {
    private fun codes(type: String): List<String> {
        val rows = UiHelper.executeSql("SELECT code FROM mynews WHERE type=?", arrayListOf(hashMapOf('s' to type)))
        return rows.indices.map { UiHelper.getResultField(it, "code", rows)!! }
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @After
    fun cleanUp() {
        Main.isNetworkConnected = true
        UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE routeId=?", arrayListOf(hashMapOf('s' to "101")))
        UiHelper.executeSql("DELETE FROM mynews WHERE type IN ('ETAPUSH', 'ETAPERIOD', 'ETATIME')", null)
    }

    /** Route 1A's stop 1001 (KMB), bookmarked to home. */
    private fun bookmarkStopToHome() = UiHelper.executeSql(
        "INSERT INTO e_bookmark_route_stop (routeId, routeName, companyCode, routeSeq, routeType, specialType, stopID, stopSeq, toHome) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'Y')",
        arrayListOf(hashMapOf('s' to "101"), hashMapOf('s' to "1A"), hashMapOf('s' to "KMB"), hashMapOf('s' to "1"),
            hashMapOf('s' to "1"), hashMapOf('l' to "0"), hashMapOf('l' to "1001"), hashMapOf('l' to "3")))

    @Test
    fun bellOfBookmarkedStopSavesAndSendsThePush() {
        // A KMB stop bookmarked to home; offline, so the row asks for no ETA (that needs the
        // transport database, which the public transport part brings).
        Main.isNetworkConnected = false
        bookmarkStopToHome()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UiHelper.setSharedPreferencesString(app, "pushToken", "token-eta-push")
        ShadowLooper.idleMainLooper()
        bell(main)
        val page = main.routeStopPushSettingView
        assertSame(page.mainLayout.root, main.currentView)

        // With no day picked the save buttons take no tap.
        assertFalse(page.mainLayout.routeStopPushSettingButton3.isClickable)
        // Monday, the first chip of the first slot, then its time.
        val scroll = main.findViewById<View>(R.id.route_stop_push_setting_scroll)
        dragInto(scroll) { page.mainLayout.routeStopPushSettingFlexbox1.getChildAt(0) }
        dragInto(scroll) { page.mainLayout.routeStopPushSettingTimeValue1 }
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(8, 30)
        tapOnScreen(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("08:30", page.mainLayout.routeStopPushSettingTimeValue1.text.toString())
        assertTrue(page.mainLayout.routeStopPushSettingButton3.isClickable)

        tapOnScreen(page.mainLayout.routeStopPushSettingButton3)
        assertEquals(listOf("101||KMB||1||1001||3"), codes("ETAPUSH"))
        assertEquals(listOf("1"), codes("ETAPERIOD"))
        assertEquals(listOf("08:30"), codes("ETATIME"))
        waitFor { SetMyTraffic.SUBSCRIBERS["token-eta-push"] != null }
        @Suppress("UNCHECKED_CAST")
        val sent = SetMyTraffic.SUBSCRIBERS["token-eta-push"]!!["mynews"] as List<Map<String, Any>>
        assertTrue(sent.toString(), sent.any { it["type"] == "ETAPUSH" && it["code"] == "101||KMB||1||1001||3" })
        assertTrue(sent.toString(), sent.any { it["type"] == "ETATIME" && it["code"] == "08:30" })

        // The app opened again, the bell again: the page shows the push saved, saving keeps one
        // push, and its remove button takes it off here and at the server.
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        bell(later)
        val again = later.routeStopPushSettingView
        assertEquals(listOf(1), again.selectedDays1)
        assertEquals("08:30", again.mainLayout.routeStopPushSettingTimeValue1.text.toString())
        tapOnScreen(again.mainLayout.routeStopPushSettingButton1)
        assertEquals(listOf("101||KMB||1||1001||3"), codes("ETAPUSH"))
        bell(later)
        assertSame(again.mainLayout.root, later.currentView)
        tapOnScreen(again.mainLayout.routeStopPushSettingButton2)
        assertEquals(emptyList<String>(), codes("ETAPUSH") + codes("ETAPERIOD") + codes("ETATIME"))
        @Suppress("UNCHECKED_CAST")
        waitFor { (SetMyTraffic.SUBSCRIBERS["token-eta-push"]!!["mynews"] as List<Map<String, Any>>).none { it["type"] == "ETAPUSH" } }
        @Suppress("UNCHECKED_CAST")
        assertTrue((SetMyTraffic.SUBSCRIBERS["token-eta-push"]!!["mynews"] as List<Map<String, Any>>).none { it["type"] == "ETAPUSH" })
    }

    /** The first route-stop row's bell on the home strip, tapped. */
    private fun bell(main: MainActivity) = stripTap(main, R.id.bookmark_item_bell_img_view)

    /**
     * The first route-stop row's view [id] on the home strip, tapped: the home panel pulled up by its handle and
     * scrolled to the row, as the user does, and the view tapped where it shows on the screen.
     */
    private fun stripTap(main: MainActivity, id: Int) {
        pullUpByHandle(main.homeView)
        shownTap(main.homeView.homeSearch.mainLayout.routeStopRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id))
    }

    /** [view] scrolled into the screen (as its page's scroll view brings it) and tapped where it shows. */
    private fun shownTap(view: View) {
        view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
        ShadowLooper.idleMainLooper()
        tapOnScreen(view)
    }

    /** A home route-stop with a push, deleted from the strip: its push goes too. */
    @Test
    fun deletingTheStopRemovesItsPush() {
        Main.isNetworkConnected = false
        bookmarkStopToHome()
        for ((type, code, aux) in listOf(Triple("ETAPUSH", "101||KMB||1||1001||3", "1"), Triple("ETAPERIOD", "1", "11"), Triple("ETATIME", "08:30", "11")))
            UiHelper.executeSql("INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES (?, ?, '', '', '', ?)", arrayListOf(hashMapOf('s' to type), hashMapOf('s' to code), hashMapOf('l' to aux)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The strip's edit button shows the rows' delete buttons.
        pullUpByHandle(main.homeView)
        shownTap(main.homeView.homeSearch.mainLayout.homeSearchRouteStopBookmarkEditBtn)
        stripTap(main, R.id.new_bookmark_delete_btn)
        val confirm = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(confirm, main.getString(R.string.general_confirm), View.FIND_VIEWS_WITH_TEXT)
        tapOnScreen(confirm.first { (it as android.widget.TextView).text.toString() == main.getString(R.string.general_confirm) })
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), codes("ETAPUSH") + codes("ETAPERIOD") + codes("ETATIME"))
    }

    /** With two stops' pushes set, a third stop's bell tells of the limit and opens no page. */
    @Test
    fun aThirdPushIsRefused() {
        Main.isNetworkConnected = false
        bookmarkStopToHome()
        for ((code, aux) in listOf("102||KMB||1||2001||1" to "1", "103||KMB||1||3001||1" to "2"))
            UiHelper.executeSql("INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETAPUSH', ?, '', '', '', ?)", arrayListOf(hashMapOf('s' to code), hashMapOf('l' to aux)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val home = main.currentView
        bell(main)
        assertSame(home, main.currentView)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val shown = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(shown, main.getString(R.string.setting_route_stop_push_setting_limit), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }
}
