/*
 * A source with two modes, chosen by constructor. The first wraps another AsyncSource and times
 * each read and close with a SocketAsyncTimeout. The second reads straight from an InputStream
 * into the sink's buffer segments, checking a plain Timeout before each read. Each method picks
 * its mode by testing whether source is null.
 */
package stream

import java.io.IOException
import java.io.InputStream
import util.ErrorChecks

/**
 * Sets a time watchdog on all method calls on a given source.
 */
class AsyncSource : Source {
    /**
     * Either source and timeout are set together, or input and asyncTimeout are; the !! uses below
     * rely on that pairing.
     */
    private val source: AsyncSource?
    private val timeout: SocketAsyncTimeout?
    private val input: InputStream?
    private val asyncTimeout: Timeout?

    constructor(input: InputStream, timeout: Timeout) {
        this.input = input
        this.asyncTimeout = timeout
        this.source = null
        this.timeout = null
    }

    constructor(timeout: SocketAsyncTimeout, source: AsyncSource) {
        this.input = null
        this.asyncTimeout = null
        this.source = source
        this.timeout = timeout
    }

    /**
     * Reads up to [byteCount] bytes into [sink] and returns the number read, or -1 when
     * the input is exhausted.
     */
    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        if (source != null) {
            val timeout = timeout!!
            timeout.enter()
            val bytesRead = try {
                try {
                    source.read(sink, byteCount)
                } catch (ex: IOException) {
                    throw if (timeout.exit()) timeout.newTimeoutException(ex) else ex
                }
            } catch (ex: Throwable) {
                timeout.exit()
                throw ex
            }
            // Reached only after a normal read: if the timeout fired meanwhile, the bytes already
            // read are dropped in favour of a timeout exception.
            if (timeout.exit()) throw timeout.newTimeoutException(null)
            return bytesRead
        } else {
            try {
                // The deadline and interruption are checked only before the read; a blocking
                // InputStream.read is not cut short by this check.
                asyncTimeout!!.throwIfReached()

                val tail = sink.writableSegment(1)
                // At most what still fits in the tail's 8192-byte array is read; for example,
                // limit 8000 and byteCount 1000 allow 192 bytes.
                val maxToCopy = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()
                val bytesRead = input!!.read(tail.data, tail.limit, maxToCopy)
                if (bytesRead == -1) {
                    // pos equal to limit means the tail holds no data, so it can be unlinked from
                    // the sink and returned to the pool.
                    if (tail.pos == tail.limit) {
                        // We allocated a tail segment, but didn't end up needing it. Recycle!
                        sink.head = tail.pop()
                        SegmentPool.recycle(tail)
                    }
                    return -1
                }
                // The segment limit and the buffer size both advance by the bytes read, so they
                // stay in step.
                tail.limit += bytesRead
                sink.size += bytesRead.toLong()
                return bytesRead.toLong()
            } catch (e: AssertionError) {
                // An Android getsockname AssertionError becomes an IOException; any other
                // AssertionError propagates unchanged.
                if (ErrorChecks.isAndroidGetsocknameError(e)) throw IOException(e)
                throw e
            }
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (source != null) {
            val timeout = timeout!!
            timeout.enter()
            try {
                try {
                    source.close()
                } catch (ex: IOException) {
                    throw if (timeout.exit()) timeout.newTimeoutException(ex) else ex
                }
            } catch (ex: Throwable) {
                timeout.exit()
                throw ex
            }
            if (timeout.exit()) throw timeout.newTimeoutException(null)
        } else {
            // Stream mode closes the input directly, with no timeout around the call.
            input!!.close()
        }
    }

    override fun timeout(): Timeout {
        // Returns whichever timeout the chosen mode holds.
        return timeout ?: asyncTimeout!!
    }

    override fun toString(): String {
        return if (source != null) "AsyncTimeout.source($source)" else "source($input)"
    }
}
