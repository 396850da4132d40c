package provider

/** Supplies a value on request (an injected dependency). */
interface ValueProvider {
    fun get(): Any
}
