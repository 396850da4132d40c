package bits

/** Byte arithmetic of the fingerprint decoder: a + b + c. */
object MaskCalc {
    @JvmStatic
    fun compute(a: Int, b: Int, c: Int): Int = a + b + c
}
