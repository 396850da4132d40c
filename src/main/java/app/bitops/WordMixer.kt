package app.bitops

/** 2 * (x | y) - x - y, passed as (x | y, x, y): x xor y, the decoded word. */
object WordMixer {
    @JvmStatic
    fun mix(union: Int, key: Int, data: Int): Int = 2 * union - key - data
}
