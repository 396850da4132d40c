package analytics

import java.io.IOException

/** Told the outcome of an upload: the response code, the failure if any, body and headers. */
interface UploadCallback {
    fun onResult(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: MutableMap<String?, MutableList<String?>>?)
}
