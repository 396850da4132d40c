package stream

/** Bytes held in a circular list of [Segment]s; size is the count of readable bytes. */
class Buffer {
    @JvmField var head: Segment? = null
    @JvmField var size: Long = 0L

    /** Returns a tail segment with room for at least minimumCapacity bytes, adding one if needed. */
    fun writableSegment(minimumCapacity: Int): Segment {
        require(minimumCapacity >= 1 && minimumCapacity <= Segment.SIZE) { "unexpected capacity" }
        val first = head
        if (first == null) {
            val result = SegmentPool.take()
            head = result
            result.prev = result
            result.next = result
            return result
        }
        var tail = first.prev!!
        if (tail.limit + minimumCapacity > Segment.SIZE) {
            tail = tail.push(SegmentPool.take())
        }
        return tail
    }

    /** Removes byteCount bytes from the front of this buffer and returns them. */
    fun readByteArray(byteCount: Long): ByteArray {
        require(byteCount in 0..size) { "byteCount: $byteCount" }
        val out = ByteArray(byteCount.toInt())
        var offset = 0
        while (offset < out.size) {
            val s = head!!
            val n = minOf(out.size - offset, s.limit - s.pos)
            System.arraycopy(s.data, s.pos, out, offset, n)
            s.pos += n
            offset += n
            size -= n
            if (s.pos == s.limit) {
                head = s.pop()
                SegmentPool.recycle(s)
            }
        }
        return out
    }
}
