package drawable.compat

/**
 * a + b + c + d. Called as (x, y, 1, ~x | ~y) it is x | y: the decoders join a rotated state or
 * the bytes of a word this way.
 */
object BitMath {
    @JvmStatic
    fun combine(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d
}
