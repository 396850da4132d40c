package stream

import java.io.InputStream

/** Reads a [Source] as an InputStream, one segment's worth at a time. */
class SourceStream(private val source: Source) : InputStream() {
    private val buffer = Buffer()

    override fun read(): Int {
        if (buffer.size == 0L && source.read(buffer, Segment.SIZE.toLong()) == -1L) return -1
        return buffer.readByteArray(1)[0].toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (buffer.size == 0L && source.read(buffer, Segment.SIZE.toLong()) == -1L) return -1
        val bytes = buffer.readByteArray(minOf(len.toLong(), buffer.size))
        System.arraycopy(bytes, 0, b, off, bytes.size)
        return bytes.size
    }

    override fun available(): Int = minOf(buffer.size, Int.MAX_VALUE.toLong()).toInt()

    override fun close() = source.close()
}
