package analytics

import android.util.Log
import java.io.IOException

/** Sends batches of events and keeps the outcome of the last upload. */
class Uploader {
    var lastStatus = 0
        private set
    var lastError: IOException? = null
        private set

    fun handleResult(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: MutableMap<String?, MutableList<String?>>?) {
        lastStatus = status
        lastError = error
        if (error != null || status !in 200..299) {
            Log.w("Uploader", "Upload to $url failed: $status", error)
        }
    }
}
