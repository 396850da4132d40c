package components

/** Makes a component from the other components of its container. */
interface ComponentCreator {
    fun create(container: ComponentProvider): Any?
}
