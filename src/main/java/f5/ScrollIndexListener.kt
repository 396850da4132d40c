package f5

/** Told when a scrolling strip moves to another index. */
interface ScrollIndexListener {
    fun onScrollIndexChanged(index: Int)
}
