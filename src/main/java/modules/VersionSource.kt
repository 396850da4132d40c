package modules

import android.content.Context

/** The versions of a module: the one bundled locally and the one the remote provider holds. */
interface VersionSource {
    fun localVersion(context: Context, moduleId: String?): Int

    fun remoteVersion(context: Context, moduleId: String?, forceStaging: Boolean): Int
}
