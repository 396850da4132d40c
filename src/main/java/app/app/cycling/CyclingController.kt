package app.app.cycling

/** Marks the threads that run its tasks: TaskRunnable role 22, run on such a thread, sets [threadFlag] there. */
class CyclingController {
    val threadFlag = ThreadLocal<Boolean>()
}
