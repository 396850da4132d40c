package drawable.compat

/**
 * a + b + c - d. Called as (k & x, x, n, (k | n) & x) it is x + n for x a multiple of four; called
 * as (k & ~m & s, s, m, (m | k) & s) with disjoint m and s it is s | m.
 */
object HashMixer {
    @JvmStatic
    fun mix(a: Int, b: Int, c: Int, d: Int): Int = a + b + c - d
}
