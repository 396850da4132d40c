package fingerprint

import android.content.Context

/** Holds the context whose fingerprint hardware is checked. */
class FingerprintChecker(val context: Context)
