package app.util2

import com.galbefen.Main

/**
 * Run by Main.blockIfNotSecure while the security check has not passed: the app's screens close
 * and the caller's work stops with a SecurityException.
 */
class BlockingTask(private val kind: Int) : Runnable {
    override fun run() {
        Main.mainActivity?.finishAffinity()
        throw SecurityException("The app's security check has not passed ($kind)")
    }
}
