package modules

import android.content.Context
import com.google.android.material.internal.m_2

/** Picks which version of a module to load. */
interface VersionPolicy {
    fun select(context: Context, app: String?, versions: VersionSource): m_2
}
