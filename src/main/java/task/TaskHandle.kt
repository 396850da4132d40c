package task

import java.util.concurrent.Future

/** A task submitted to a worker, to wait for its end. */
class TaskHandle(@JvmField val future: Future<*>)
