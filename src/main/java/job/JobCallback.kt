package job

/** A callback a job calls when it has nothing to report. */
interface JobCallback {
    fun noOp()
}
