package task

/** The callbacks of one request task, and the request it runs. */
class TaskCallbacks(val request: Any?)
