package pools

import pool.InstanceFactory

/** Hands out instances, reusing released ones (up to maxSize kept) and making new ones with the factory. */
class InstancePool(private val maxSize: Int, private val factory: InstanceFactory) {
    private val free = ArrayDeque<Any>()

    @Synchronized
    fun acquire(): Any = free.removeLastOrNull() ?: factory.createComponent()

    @Synchronized
    fun release(instance: Any) {
        if (free.size < maxSize) free.addLast(instance)
    }
}
