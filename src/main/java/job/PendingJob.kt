package job

/** A job waiting to be dispatched: what it runs. */
class PendingJob(@JvmField val task: Runnable)
