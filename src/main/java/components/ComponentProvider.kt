package components

/** Gives the components registered under a key. */
interface ComponentProvider {
    fun getSet(key: QualifiedKey): Set<Any?>
}
