package http

/** Told how many bytes of a body have gone, out of the total. */
fun interface ProgressListener {
    fun onProgress(readBytes: Long, totalBytes: Long)
}
