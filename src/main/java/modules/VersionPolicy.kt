package modules

import android.content.Context
import com.google.android.material.internal.VersionSelection

/** Picks which version of a module to load. */
interface VersionPolicy {
    fun select(context: Context, app: String?, versions: VersionSource): VersionSelection
}
