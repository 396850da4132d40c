/*
 * Wraps a sink so that each write, flush and close runs between timeout.enter and timeout.exit.
 * Writes are split into chunks of about 64 KiB that end on segment boundaries, and each chunk is
 * timed on its own. When exit reports that the timeout fired, an IOException is replaced by a
 * SocketTimeoutException that has it as cause. A call that finished normally also throws one in
 * that case.
 */
package stream

import java.io.IOException
import util.RangeChecks

/**
 * Sets a time watchdog on all method calls on a given sink.
 */
class AsyncSink(
    val timeout: SocketAsyncTimeout,
    val sink: StreamSink
) : Sink {

    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        var byteCount = byteCount

        RangeChecks.checkBounds(source.size, 0L, byteCount)

        while (byteCount > 0) {
            // Count how many bytes to write. This loop guarantees we split on a segment boundary.
            var toWrite = 0L
            var s = source.head!!
            // Whole segments are added until the total reaches 0x10000 or byteCount. For example,
            // with 8192-byte segments and byteCount 100000, eight segments make 65536 and the loop
            // stops, leaving 34464 bytes for the next pass.
            while (toWrite < 0x10000) {
                val segmentSize = (s.limit - s.pos).toLong()
                toWrite += segmentSize
                if (toWrite >= byteCount) {
                    toWrite = byteCount
                    break
                }
                s = s.next!!
            }

            timeout.enter()
            try {
                try {
                    sink.write(source, toWrite)
                } catch (ex: IOException) {
                    throw if (timeout.exit()) timeout.newTimeoutException(ex) else ex
                }
            } catch (ex: Throwable) {
                timeout.exit()
                throw ex
            }
            // Reached only after a normal write: exit here decides whether a timeout that fired
            // during the write still fails the call.
            if (timeout.exit()) throw timeout.newTimeoutException(null)
            // Only the bytes just written are subtracted, so the outer loop ends exactly when
            // byteCount reaches zero.
            byteCount -= toWrite
        }
    }

    @Throws(IOException::class)
    override fun flush() {
        timeout.enter()
        try {
            try {
                sink.flush()
            } catch (ex: IOException) {
                throw if (timeout.exit()) timeout.newTimeoutException(ex) else ex
            }
        } catch (ex: Throwable) {
            timeout.exit()
            throw ex
        }
        if (timeout.exit()) throw timeout.newTimeoutException(null)
    }

    @Throws(IOException::class)
    override fun close() {
        timeout.enter()
        try {
            try {
                sink.close()
            } catch (ex: IOException) {
                throw if (timeout.exit()) timeout.newTimeoutException(ex) else ex
            }
        } catch (ex: Throwable) {
            timeout.exit()
            throw ex
        }
        if (timeout.exit()) throw timeout.newTimeoutException(null)
    }

    override fun timeout(): Timeout {
        return timeout
    }

    override fun toString(): String {
        return "AsyncTimeout.sink($sink)"
    }
}
