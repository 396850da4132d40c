package calc

/** Byte position of the fingerprint decoder: a + b + position + 1. */
object IndexCalc {
    @JvmStatic
    fun compute(a: Int, b: Int, position: Int): Int = a + b + position + 1
}
