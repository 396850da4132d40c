// Reads the transport library's uploader's private work scheduler (by reflection: the compiler
// cannot reach another module's private member).

package j5

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/**
 * The uploader's critical section when no network is connected: the upload of the context is
 * scheduled again with the next attempt number.
 */
class UploaderRescheduleSection(
    private val uploader: Uploader,
    private val context: TransportContext,
    private val attempt: Int
) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? {
        (Uploader::class.java.getDeclaredField("workScheduler").apply { isAccessible = true }
            .get(uploader) as WorkScheduler).schedule(context, attempt + 1)
        return null
    }
}
