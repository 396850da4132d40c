package androidx.appcompat.app

import android.content.Context
import androidx.profileinstaller.ProfileInstaller

/**
 * Kind 1: writes the app's baseline profile, off the main thread, once the app has started.
 */
class ProfileWriteRunnable(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            Thread { ProfileInstaller.writeProfile(context) }.start()
        }
    }
}
