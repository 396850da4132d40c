package components

/** The key of a component kind in a [ComponentProvider]: its class. */
data class QualifiedKey(val type: Class<*>) {
    companion object {
        @JvmStatic
        fun of(type: Class<*>): QualifiedKey = QualifiedKey(type)
    }
}
