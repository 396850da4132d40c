package poi

import android.net.Uri

/** Receives the address a request resolved to. */
fun interface DialogShowListener {
    fun invoke(uri: Uri)
}
