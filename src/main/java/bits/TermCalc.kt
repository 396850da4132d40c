package bits

/** Round term of the fingerprint decoder: a + b + 1. */
object TermCalc {
    @JvmStatic
    fun compute(a: Int, b: Int): Int = a + b + 1
}
