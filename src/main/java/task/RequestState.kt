package task

/** The state of a request owner, guarded by itself: whether a job is running, the pending job's holder and its dispatcher. */
class RequestState(@JvmField val dispatcher: Any?, @JvmField val holder: Any?) {
    @JvmField var inProgress = false
}
