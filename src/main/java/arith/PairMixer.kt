package arith

/** Round arithmetic of the fingerprint decoder: the sum of both words. */
object PairMixer {
    @JvmStatic
    fun mix(a: Int, b: Int): Int = a + b
}
