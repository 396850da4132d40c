package com.galbefen

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * Job 32: the announcement banner (EMAPI etraffic_api_get_announcements) shows the pinned
 * announcements on the home screen: the stub's one started major incident and its one rail notice
 * in force; with auto-speak on, the next check reads an unspoken one aloud (et/getTts.php).
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementTest : AppTest() {
    private fun waitFor(done: () -> Boolean) = waitFor(10000, 0, done)

    @Test
    fun bannerShowsTheAnnouncementsAndReadsThemAloud() {
        // The player takes any source (the audio itself is the stub's).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Main.speakAutoMaster = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.announcementSection()
        waitFor { banner.isLoaded }
        assertSame(main.homeView.homeSearch.mainLayout.sharedViewContainer, banner.announcementViewContainer.parent)
        assertEquals(View.VISIBLE, banner.announcementViewContainer.visibility)
        assertEquals(2, banner.adapter.itemCount)

        // The speaker button turns auto-speak on; the check 20 s later reads the notice aloud.
        banner.mainLayout.announcementViewSpeakerButton.performClick()
        assertTrue(Main.speakAutoMaster)
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        waitFor { main.ptTaxiLantauEnable?.let { shadowOf(it).dataSource } != null }
        val source = ReflectionHelpers.getField<String>(shadowOf(main.ptTaxiLantauEnable).dataSource, "dataSource")
        assertTrue(source, source.contains("et/getTts.php"))
        // One of the two announcements (whichever the check reached) is read aloud.
        assertTrue(source, listOf("Traffic%20to%20Hong%20Kong%20Island", "Tsuen%20Wan%20Line").any { source.contains("text=$it") })
    }
}
