package app.work

import app.futures.SettableResult

/** Runs one unit of work; resultFuture is completed with its outcome or cancelled. */
class WorkRunner(val resultFuture: SettableResult)
