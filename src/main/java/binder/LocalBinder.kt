package binder

import android.os.Binder

/** The binder the Bluetooth LE service hands clients that bind to it. */
class LocalBinder : Binder()
