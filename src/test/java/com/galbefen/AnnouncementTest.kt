package com.galbefen

import android.view.View
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/**
 * Job 32: the announcement banner (EMAPI etraffic_api_get_announcements) shows the pinned
 * announcements: the stub's one started major incident and its one rail notice in force.
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementTest : AppTest() {
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun bannerShowsTheAnnouncements() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The announcement check, as the activity repeats it.
        AnnouncementRunnable(main).run()
        val banner = main.announcementSection()
        waitFor { banner.isLoaded }
        assertEquals(View.VISIBLE, banner.announcementViewContainer.visibility)
        assertEquals(2, banner.adapter.itemCount)
    }
}
