package bits

/** (x | k) - k + (k and x), passed as (x | k, k, x): x, the shift count. */
object ShiftCalc {
    @JvmStatic
    fun compute(union: Int, mask: Int, value: Int): Int = union - mask + (mask and value)
}
