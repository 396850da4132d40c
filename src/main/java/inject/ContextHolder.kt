package inject

import android.content.Context

/** The application context, as injected. */
class ContextHolder(@JvmField val context: Context)
