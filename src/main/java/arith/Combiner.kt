package arith

/** Round arithmetic of the fingerprint decoder: a + b + c + d. */
object Combiner {
    @JvmStatic
    fun combine(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d
}
