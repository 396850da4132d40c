package com.galbefen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import android.widget.Button
import android.widget.TextView
import app.util2.UiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** The home banner lists the server's promotions; one tapped opens in the pop-up. */
@RunWith(RobolectricTestRunner::class)
class PromotionTest : AppTest() {
    @Test
    fun bannerListsPromotionsAndOpensOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val search = main.homeView.homeSearch
        // The home screen asks et/getPromotion.php for the banner when it is built.
        waitFor { search.tempList.isNotEmpty() }
        assertTrue(search.tempList.isNotEmpty())
        assertTrue(search.tempList.all { it.promoRef.isNotEmpty() })
        assertEquals(search.tempList.size, search.infoAdapter!!.itemCount)

        // The banner's first row, tapped on the home screen.
        val list = views(main.window.decorView).filterIsInstance<RecyclerView>().single { it.adapter === search.infoAdapter }
        // The home's news list, opened by its header, scrolled to on the home's page.
        val page = generateSequence(list.parent as View) { it.parent as? View }.first { it is androidx.core.widget.NestedScrollView }
        dragInto(page) { search.mainLayout.infoHeader }
        // Its first row, shown.
        waitFor { (list.findViewHolderForAdapterPosition(0)?.itemView?.height ?: 0) > 0 }
        dragInto(page) { list.findViewHolderForAdapterPosition(0)?.itemView }
        assertTrue(search.promotionDialog.dialog.isShowing)
        // Its buttons are the promotion's own (the stub's first, PR001: More, Go there), each with its
        // word: the unused button slots stay hidden.
        val buttons = views(search.promotionDialog.dialog.window!!.decorView).filter { it is android.widget.Button && it.isShown }
        assertTrue(buttons.isNotEmpty() && buttons.all { (it as android.widget.Button).text.isNotBlank() })
        assertTrue(buttons.map { (it as android.widget.Button).text.toString() }.containsAll(listOf("More", "Go there")))
    }

    /** The pop-up advert's dialog, once the start's getPromotion answer has shown it (null if none within [ms]). */
    private fun popUp(ms: Long = 15000): android.app.Dialog? {
        fun shown() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.advertising_view_everyday_btn) != null }
        waitFor(ms) { shown() != null }
        return shown()
    }

    private fun buttons(dialog: android.app.Dialog) =
        views(dialog.window!!.decorView).filterIsInstance<Button>().filter { it.isShown }.associateBy { it.text.toString() }

    private fun promotionsAsked() = StubServer.shared().served().count { it.startsWith("EMAPI getPromotion ") }

    /**
     * A returning user's start (past the install notice, whose start button stores onInstall
     * false) shows the pop-up advert of EMAPI getPromotion with its buttons; its "not today" closes
     * it, and the next start that day shows none.
     */
    @Test
    fun startShowsThePopUpAdvertUntilNotToday() {
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val advert = popUp()!!
        val shown = buttons(advert)
        assertTrue(shown.keys.toString(), shown.keys.containsAll(listOf("More", "Go there", app.getString(R.string.ad_everyday))))
        tapOnScreen(shown.getValue(app.getString(R.string.ad_everyday)))
        assertFalse(advert.isShowing)

        val asked = promotionsAsked()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { promotionsAsked() > asked }
        assertNull(popUp(2000))
        assertEquals("homeView", main.currentViewName)
    }

    /**
     * The advert's "Go there" (a promotion with a place, as destination) opens the route
     * page from the phone's location to that place, both ends shown, and searches.
     */
    @Test
    fun goThereSearchesTheRouteToThePromotionsPlace() {
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.currentLocation = android.location.Location("gps").apply { latitude = 22.2938; longitude = 114.1686 }
        val advert = popUp()!!
        tapOnScreen(buttons(advert).getValue("Go there"))
        assertFalse(advert.isShowing)
        val page = main.routeSearchView
        assertSame(page.mainLayout.expandViewLinearView, main.currentView)
        val form = page.searchFormController.binding
        assertEquals(main.getString(R.string.general_current_location), (form.zoomS4View as TextView).text.toString())
        assertEquals("Space Museum", form.zoom0Label.text.toString())
        val list = page.resultListController.binding.listThree
        waitFor(15000, 50) { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue((list.adapter?.itemCount ?: 0) > 0)
    }
}
