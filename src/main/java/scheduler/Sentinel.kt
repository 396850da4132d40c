package scheduler

/** Marker values: UNSET stands for a value not yet set. */
object Sentinel {
    @JvmField
    val UNSET = Any()
}
