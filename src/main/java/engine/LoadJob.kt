package engine

import executor.LoadExecutor
import pools.InstancePool

/** One load: runs its work on the executor it needs and tells both listeners of the end; then goes back to its pool. */
class LoadJob(
    @JvmField val diskCacheExecutor: LoadExecutor,
    @JvmField val sourceExecutor: LoadExecutor,
    @JvmField val sourceUnlimitedExecutor: LoadExecutor,
    @JvmField val animationExecutor: LoadExecutor,
    @JvmField val jobListener: LoadJobListener,
    @JvmField val resourceListener: LoadJobListener,
    @JvmField val pool: InstancePool
) {
    @Volatile var isCancelled = false
        private set

    fun start(work: Runnable, fromCache: Boolean) {
        (if (fromCache) diskCacheExecutor else sourceExecutor).execute(work)
    }

    fun complete(result: Any?) {
        val resource = DEFAULT_FACTORY.build(result)
        jobListener.onJobComplete(this, resource)
        resourceListener.onJobComplete(this, resource)
        pool.release(this)
    }

    fun cancel() {
        isCancelled = true
        jobListener.onJobCancelled(this)
        pool.release(this)
    }

    /** Wraps a load's result into what the listeners get. */
    fun interface ResultFactory {
        fun build(result: Any?): Any?
    }

    companion object {
        @JvmField val DEFAULT_FACTORY = ResultFactory { it }
    }
}
