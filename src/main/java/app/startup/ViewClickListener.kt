package app.startup

import com.galbefen.Main

/** One run of the repeating security check [check] on [main]; [kind] 1 is the start-up run. */
class ViewClickListener(val check: CctvClickListener, val main: Main, val kind: Int) : Runnable {
    override fun run() {
        check.start(main)
    }
}
