package util

/** Bounds checks for array and buffer ranges. */
object RangeChecks {
    /** Throws if offset..offset+byteCount does not lie within 0..size. */
    fun checkBounds(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
