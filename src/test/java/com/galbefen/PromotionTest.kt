package com.galbefen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Job 14: the home banner lists the server's promotions; one tapped opens in the pop-up. */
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(search.promotionDialog.dialog.isShowing)
        // Its buttons are the promotion's own (the stub's first, PR001: More, Go there), each with its
        // word: the unused button slots stay hidden.
        val buttons = views(search.promotionDialog.dialog.window!!.decorView).filter { it is android.widget.Button && it.isShown }
        assertTrue(buttons.isNotEmpty() && buttons.all { (it as android.widget.Button).text.isNotBlank() })
        assertTrue(buttons.map { (it as android.widget.Button).text.toString() }.containsAll(listOf("More", "Go there")))
    }
}
