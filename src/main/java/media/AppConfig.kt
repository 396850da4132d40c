package media

import android.media.MediaDataSource
import java.nio.ByteBuffer

/** The bytes of a ByteBuffer (up to its limit) as a MediaDataSource. */
class AppConfig(private val buffer: ByteBuffer) : MediaDataSource() {
    override fun getSize(): Long = buffer.limit().toLong()

    override fun readAt(position: Long, dest: ByteArray, offset: Int, size: Int): Int {
        if (position >= buffer.limit()) return -1
        val count = minOf(size, buffer.limit() - position.toInt())
        buffer.duplicate().apply { position(position.toInt()) }.get(dest, offset, count)
        return count
    }

    override fun close() {}
}
