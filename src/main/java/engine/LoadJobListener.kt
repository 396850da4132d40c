package engine

/** Told when a load job has finished or was cancelled. */
interface LoadJobListener {
    fun onJobComplete(job: LoadJob, result: Any?)
    fun onJobCancelled(job: LoadJob)
}
