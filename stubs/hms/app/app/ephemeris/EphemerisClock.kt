// Stand-in for the HMS location kit's ephemeris expiry clock (not served).
package app.app.ephemeris

object EphemerisClock {
    /** Broadcast ephemerides are refreshed every two hours. */
    private const val VALIDITY_MS = 2 * 60 * 60 * 1000L

    /** When an ephemeris obtained now expires. */
    @JvmStatic
    fun nextExpiredTime(): Long = System.currentTimeMillis() + VALIDITY_MS
}
