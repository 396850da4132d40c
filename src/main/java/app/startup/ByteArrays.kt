package app.startup

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/** The lock of one DeviceFingerprint instance; [obtain] reads the current process's name. */
class ByteArrays {
    fun obtain(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val pid = Process.myPid()
        return manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: context.packageName
    }
}
