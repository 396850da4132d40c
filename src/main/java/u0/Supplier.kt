package u0

/** Gives a value. */
interface Supplier {
    fun get(): Any?
}
