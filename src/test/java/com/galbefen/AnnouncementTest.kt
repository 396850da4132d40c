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
 * in force; with auto-speak on, the next check reads aloud the first unspoken one that the
 * voiceover settings' categories let through (et/getTts.php).
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementTest : AppTest() {
    private fun waitFor(done: () -> Boolean) = waitFor(10000, 0, done)

    /** The text of the announcement read aloud at the check 20 s on. */
    private fun readAloud(main: MainActivity): String {
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        waitFor { main.ptTaxiLantauEnable?.let { shadowOf(it).dataSource } != null }
        return ReflectionHelpers.getField(shadowOf(main.ptTaxiLantauEnable).dataSource, "dataSource")
    }

    @Test
    fun bannerShowsTheAnnouncementsAndReadsThemAloud() {
        // The player takes any source (the audio itself is the stub's).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Main.speakAutoMaster = false
        Main.speakHeavyTraffic = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.announcementSection()
        waitFor { banner.isLoaded }
        assertSame(main.homeView.homeSearch.mainLayout.sharedViewContainer, banner.announcementViewContainer.parent)
        assertEquals(View.VISIBLE, banner.announcementViewContainer.visibility)
        assertEquals(2, banner.adapter.itemCount)

        // The speaker button turns auto-speak on; the check 20 s later reads the rail notice aloud,
        // the heavy traffic incident before it being left out by the settings.
        banner.mainLayout.announcementViewSpeakerButton.performClick()
        assertTrue(Main.speakAutoMaster)
        val source = readAloud(main)
        assertTrue(source, source.contains("et/getTts.php") && source.contains("text=Tsuen%20Wan%20Line"))
    }

    /** The settings' voiceover page: news read aloud and heavy traffic on: the heavy traffic incident is read. */
    @Test
    fun voiceoverSettingsReadTheHeavyTrafficIncident() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        Main.speakAutoMaster = false
        Main.speakHeavyTraffic = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val found = ArrayList<View>()
        main.currentView!!.findViewsWithText(found, main.getString(R.string.setting_header) + main.getString(R.string.talkback_button),
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        main.currentView!!.findViewById<View>(R.id.setting_view_detail_layout).performClick()
        main.currentView!!.findViewById<View>(R.id.setting_voiceover_read_news_switch).performClick()
        main.currentView!!.findViewById<View>(R.id.setting_notification_heavy_traffic_switch).performClick()
        assertTrue(Main.speakAutoMaster && Main.speakHeavyTraffic)
        waitFor { main.announcementSection().isLoaded }
        val source = readAloud(main)
        Main.speakHeavyTraffic = false
        assertTrue(source, source.contains("text=Traffic%20to%20Hong%20Kong%20Island"))
    }
}
