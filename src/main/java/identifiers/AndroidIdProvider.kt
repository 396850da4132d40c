package identifiers

import android.content.ContentResolver

/** Reads the device's Settings.Secure android_id through contentResolver. */
class AndroidIdProvider(val contentResolver: ContentResolver?)
