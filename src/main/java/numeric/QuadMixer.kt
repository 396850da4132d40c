package numeric

/** Next-state arithmetic of the fingerprint decoder: a + b + c - d. */
object QuadMixer {
    @JvmStatic
    fun mix(a: Int, b: Int, c: Int, d: Int): Int = a + b + c - d
}
