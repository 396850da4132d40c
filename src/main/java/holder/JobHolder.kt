package holder

import job.PendingJob

/** Keeps the job that waits for the running one to finish. */
class JobHolder {
    @Volatile @JvmField var job: PendingJob? = null
}
