package store

import android.content.Context

/** Keeps the context whose system services are read. */
class ContextStore(@JvmField val context: Context)
