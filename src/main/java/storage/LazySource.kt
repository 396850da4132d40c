package storage

/** Creates its value with factory each time create is called. */
class LazySource(private val factory: () -> Any?) {
    fun create(): Any? = factory()
}
