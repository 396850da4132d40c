package numeric

/**
 * Index arithmetic of the in-place byte decoders. [add] and [offset] give the position of a
 * trailing byte (length plus a negative tail) packed above the two low bits, since the callers OR
 * the length's bit 1 into the result before n8.PlayerExtensions unpacks it.
 */
object ArrayHelper {
    @JvmStatic
    fun add(negTail: Int, size: Int): Int = (size + negTail) shl 2

    @JvmStatic
    fun offset(back: Int, size: Int): Int = add(back, size)

    /** value * factor + term + 1: with (n, 3, ~n * 2) this is n - 1. */
    @JvmStatic
    fun fold(value: Int, factor: Int, term: Int): Int = value * factor + term + 1

    /** (n | len) + (n & len) - 2n, passed as (n, 2, n | len, n & len): len - n. */
    @JvmStatic
    fun fold(value: Int, factor: Int, union: Int, common: Int): Int = union + common - factor * value
}
