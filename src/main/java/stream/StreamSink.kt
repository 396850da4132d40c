package stream

import java.io.IOException
import java.io.OutputStream
import util.RangeChecks

/** A [Sink] that writes to an OutputStream. */
class StreamSink(private val out: OutputStream, private val timeout: Timeout) : Sink {
    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        RangeChecks.checkBounds(source.size, 0L, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            val toCopy = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)
            head.pos += toCopy
            remaining -= toCopy
            source.size -= toCopy
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun flush() = out.flush()

    override fun close() = out.close()

    override fun timeout(): Timeout = timeout

    override fun toString(): String = "sink($out)"
}

