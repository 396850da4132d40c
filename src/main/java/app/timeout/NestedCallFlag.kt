package app.timeout

/** Set on the threads that run a timed block, so a timed call made from inside one is seen. */
object NestedCallFlag {
  @JvmField
  val flag = ThreadLocal<Boolean>()
}
