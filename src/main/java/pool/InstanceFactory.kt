package pool

/** Makes a new instance when a pool has none to hand out. */
interface InstanceFactory {
    fun createComponent(): Any
}
