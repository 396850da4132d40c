package com.galbefen

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import app.util2.UiHelper
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * The announcement banner (EMAPI etraffic_api_get_announcements) shows the pinned
 * announcements on the home screen: the stub's one started major incident and its one rail notice
 * in force; with auto-speak on, the next check reads an unspoken one aloud (et/getTts.php).
 */
@RunWith(RobolectricTestRunner::class)
class AnnouncementTest : AppTest() {
    /** The user's language: English, whose speech plays faster. */
    @get:org.junit.Rule val english = InEnglish()

    private fun waitFor(done: () -> Boolean) = waitFor(10000, 0, done)

    @Test
    fun bannerShowsTheAnnouncementsAndReadsThemAloud() {
        Main.speakAutoMaster = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.announcementSection()
        waitFor { banner.isLoaded }
        assertSame(main.homeView.homeSearch.mainLayout.sharedViewContainer, banner.announcementViewContainer.parent)
        assertEquals(View.VISIBLE, banner.announcementViewContainer.visibility)
        assertEquals(2, banner.adapter.itemCount)
        // Heavy traffic is not among the categories read aloud (all off at first): the rail notice is read.
        readAloud(main, "Tsuen%20Wan%20Line")
    }

    /**
     * Heavy traffic turned on in Settings → read news aloud: the heavy-traffic incident is read aloud
     * (at a check, or as the banner turns to it); when its speech ends it is marked spoken. The rail
     * notice is read too, before it or next.
     */
    @Test
    fun aCategoryTurnedOnInSettingsIsReadAloud() {
        Main.speakAutoMaster = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val settings = ArrayList<View>()
        main.currentView!!.findViewsWithText(settings, main.getString(R.string.setting_header) + main.getString(R.string.talkback_button), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        tapOnScreen(settings.single())
        dragTo(main.currentView!!.findViewById(R.id.setting_view_scroll_view), main.currentView!!.findViewById(R.id.setting_view_detail_layout))
        tapOnScreen(main.currentView!!.findViewById(R.id.setting_notification_heavy_traffic_switch))
        assertTrue(UiHelper.getSharedPreferencesBoolean(main, "speakHeavyTraffic", false))
        // The back key twice: the settings' list, then home.
        @Suppress("DEPRECATION") main.onBackPressed()
        @Suppress("DEPRECATION") main.onBackPressed()
        assertEquals("homeView", main.currentViewName)
        waitFor { main.announcementSection().isLoaded }
        readAloud(main, "Traffic%20to%20Hong%20Kong%20Island")
        assertEquals(1.2f, main.ptTaxiLantauEnable!!.playbackParams.speed)
        // The speech plays to its end (the stub's audio, 1 s): both are marked spoken.
        fun spoken() = UiHelper.executeSql("SELECT id FROM em_announcement WHERE voiceCompleted = 'Y'", null).size
        waitFor(20000, 500) { spoken() == 2 }
        assertEquals(2, spoken())
    }

    /**
     * The speaker button turns auto-speak on; the announcement [text] is read aloud (et/getTts.php),
     * at a check (every 20 s) or as the banner turns to it, whichever the clock reaches first.
     */
    private fun readAloud(main: MainActivity, text: String) {
        // The player takes any source (the audio itself is the stub's).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Below the shortcuts in the home panel's scroll view: a finger drags it up until the button shows in it.
        val scroll = main.homeView.homeSearch.mainLayout.homeScrollView
        val speaker = main.announcementSection().mainLayout.announcementViewSpeakerButton
        dragInto(scroll) { speaker }
        assertTrue(Main.speakAutoMaster)
        // The clock goes on in half seconds, less than a speech (1 s), so each one read is seen.
        fun source() = main.ptTaxiLantauEnable?.let { shadowOf(it).dataSource }?.let { ReflectionHelpers.getField<String>(it, "dataSource") } ?: ""
        waitFor(20000, 500) { source().contains("text=$text") }
        assertTrue(source(), source().contains("et/getTts.php") && source().contains("text=$text"))
    }
}
