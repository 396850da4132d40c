package stream

import java.io.Closeable
import java.io.IOException

/** Supplies a stream of bytes into a [Buffer]. */
interface Source : Closeable {
    /** Reads at least 1 and up to byteCount bytes into sink; returns the count, or -1 at the end. */
    @Throws(IOException::class)
    fun read(sink: Buffer, byteCount: Long): Long

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
