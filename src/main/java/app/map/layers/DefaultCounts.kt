package app.map.layers

/**
 * The lowest zoom at which each line layer is drawn; layers not named here are drawn from zoom 10.
 */
object DefaultCounts {
    val defaults: Map<String, Int> = mapOf(
        // kerbside restrictions are street detail
        "Stopping Restrictions" to 16
    )
}
