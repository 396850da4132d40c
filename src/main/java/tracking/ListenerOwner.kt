package tracking

/** Something whose listeners a [ListenerTracker] keeps. */
interface ListenerOwner {
    val tracker: ListenerTracker
}
