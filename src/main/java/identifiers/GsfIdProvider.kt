package identifiers

import android.content.ContentResolver

/** Reads the Google services framework id through contentResolver. */
class GsfIdProvider(val contentResolver: ContentResolver?)
