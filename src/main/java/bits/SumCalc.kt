package bits

/** The decoder's running sum stepped by a + b. */
object SumCalc {
    @JvmStatic
    fun step(a: Int, b: Int, sum: Int): Int = a + b + sum
}
