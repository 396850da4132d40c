package com.galbefen

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.Api
import stubs.server.StubServer

/** The home screen asks checkVersion with the installed build; an older one is asked to update. */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest : AppTest() {
    private val server get() = StubServer.shared()
    private val installed = Main.currentVersionCode

    @Before fun clear() { server.served().clear() }

    @After fun restore() { Main.currentVersionCode = installed }

    /** The home screen, run until done() or until its version check has been answered a while ago. */
    private fun home(done: () -> Boolean = { false }): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15000
        var answered = 0L
        while (System.currentTimeMillis() < end && !done()) {
            ShadowLooper.idleMainLooper()
            if (answered == 0L && server.served().any { it.startsWith("EMAPI checkVersion") }) answered = System.currentTimeMillis()
            if (answered != 0L && System.currentTimeMillis() - answered > 1500) break
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun prompt(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf {
        (shadowOf(it).customTitleView as? TextView)?.text?.contains("327") == true
    }

    @Test
    fun olderBuildGetsThePromptAndItsButtonOpensTheStore() {
        Main.currentVersionCode = 300
        val main = home { prompt() != null }
        val dialog = prompt()!!
        assertTrue(dialog.isShowing)
        tapOnScreen(dialog.getButton(AlertDialog.BUTTON_NEGATIVE))
        ShadowLooper.idleMainLooper()
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val store = started.map { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        assertTrue(store.any { it.dataString == "market://details?id=com.galbefen" })
    }

    @Test
    fun currentBuildGetsNoPrompt() {
        assertEquals(327, Main.currentVersionCode)
        home()
        assertTrue(server.served().contains("EMAPI checkVersion 200"))
        assertNull(prompt())
    }

    @Test
    fun serverErrorGivesNoPrompt() {
        Main.currentVersionCode = 300
        val handler = server.table()["checkVersion"]!!
        server.table()["checkVersion"] = object : Api {
            override fun name() = "checkVersion"
            override fun answer(q: stubs.server.Request): Any = throw IllegalStateException("down")
        }
        try {
            home()
        } finally {
            server.table()["checkVersion"] = handler
        }
        assertTrue(server.served().contains("EMAPI checkVersion 500"))
        assertNull(prompt())
    }
}
