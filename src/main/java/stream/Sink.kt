package stream

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

/** Receives a stream of bytes from a [Buffer]. */
interface Sink : Closeable, Flushable {
    /** Removes byteCount bytes from source and appends them to this sink. */
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
