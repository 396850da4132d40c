package http

import java.util.concurrent.Executor

/**
 * How a request is run: the executor its callbacks are delivered on and the listeners of request
 * (upload) and response (download) progress.
 */
class ExecutionOptions(
    var callbackExecutor: Executor,
    var requestProgress: ProgressListener = ProgressListener { _, _ -> },
    var responseProgress: ProgressListener = ProgressListener { _, _ -> }
)
