package arith

/** a * factor + c + 1: called as (x | y, 2, ~x xor y) it is x + y. */
object Scaler {
    @JvmStatic
    fun combine(a: Int, factor: Int, c: Int): Int = a * factor + c + 1
}
