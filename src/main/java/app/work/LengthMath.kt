package app.work

/** Bytes left over after the whole 4-byte words of a buffer of [size] bytes. */
object LengthMath {
    @JvmStatic
    fun tailLength(size: Int): Int = size % 4
}
