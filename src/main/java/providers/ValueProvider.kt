package providers

/** Gives a value. */
interface ValueProvider {
    fun get(): Any
}
