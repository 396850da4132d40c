package app.bitmix

/** a + b + c + d: called as (x, y, 1, ~x | ~y) it joins two parts of a word, x | y. */
object WordJoiner {
    @JvmStatic
    fun join(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d
}
