package executor

import java.util.concurrent.Executor

/** An executor of load jobs (disk cache, source, unlimited source or animation). */
class LoadExecutor(private val executor: Executor) : Executor by executor
