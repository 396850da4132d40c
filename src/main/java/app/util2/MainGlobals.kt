/*
 * Exposes the process-wide values held in Main's companion through plain getters and a few
 * setters, so callers never touch Main directly. Nothing is cached here: each call reads or writes
 * Main at the moment it runs. The semaphore pair wraps a single transport lock and logs each step.
 * Every acquireSemaphore must be matched by a releaseSemaphore, or the permit is never returned.
 */
package app.util2

import com.galbefen.Main
import com.galbefen.MainActivity
import java.io.File
import org.json.JSONArray

/**
 * Accessors for the shared state kept in [Main]'s companion object.
 */
object MainGlobals {
    fun getCctvKey(activity: MainActivity): String = Main.getCctvKeyJNI(activity)
    fun getCurrentTheme(): Int = Main.currentTheme
    fun getDatabaseHandle(): EtDatabaseHelper? = Main.transportDatabase
    fun getFontSizeSetting(): String = Main.fontSizeSetting
    fun getFontAdjustDefault(): Float = Main.fontAdjustDefault
    fun getMeterSecret(activity: MainActivity): String = Main.getHKeMeterSecret(activity)
    fun getLanguageCode(): String = Main.languageCode
    fun getLogTag(): String = Main.logTag
    fun getRideWalkingMode(): String = Main.rideWalkingMode
    fun getDefaultFontScale(): Float = Main.defaultFontScale
    fun getCounter(): Int = Main.counter
    fun getSelectedCarParkType(): String = Main.selectedCarParkType
    fun getTransportDbBackFile(): File = Main.transportDBBackFile
    fun getTempTransportDbFile(): File = Main.tempTransportDBFile
    fun getRealTimeTollInfoWidgetDbFile(): File = Main.RealTimeTollInfoWidgetDBFile
    fun isDeviceChecked(): Boolean = Main.isDeviceChecked
    fun isOptionalFeatureEnabled(): Boolean = Main.optionalFeatureEnabled
    /**
     * Referencing Main.Companion forces Main's class initialization on first use, and all three
     * ensure methods do exactly the same thing.
     */
    fun ensureCompanionLoaded() { Main.Companion }
    fun ensureCompanionInit() { Main.Companion }
    fun ensureCompanionReady() { Main.Companion }
    @Throws(InterruptedException::class)
    fun acquireSemaphore(from: String) {
        // The debug line is written only after acquire(1) returns, so the log shows who holds the
        // permit, not who is still waiting for it.
        Main.transportLock.acquire(1)
        UiHelper.logDebug("[semaphore] acquire from: $from")
    }
    fun releaseSemaphore(from: String) {
        Main.transportLock.release(1)
        UiHelper.logDebug("[semaphore] release from: $from")
    }
    fun setEtaRouteArray(value: JSONArray) { Main.etaRouteArray = value }
    fun clearPendingFlag() { Main.pendingFlag = false }
    fun setWalkRoute(value: String) { Main.walkRoute = value }
    fun getNativeString(activity: MainActivity, key: String): String = Main.stringFromJNI(activity, key)
    /** The walking mode of the selected route (a bookmarked route search's own, "Q" by default). */
    fun setWalkingMode(mode: String) { Main.walkRoute = mode }
}
