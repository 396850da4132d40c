// Reads the transport library's scheduler's private event store and work scheduler (by reflection:
// the compiler cannot reach another module's private member).

package scheduling

import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/**
 * The critical section of the event scheduling role (ActionRunnable kind 1), chosen by kind: 0
 * stores the event for its context and asks the work scheduler for one upload attempt.
 */
class StoreEventTask(
    private val scheduler: DefaultScheduler,
    private val context: TransportContext,
    private val event: EventInternal,
    private val kind: Int
) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? {
        when (kind) {
            0 -> {
                (field("eventStore") as EventStore).persist(context, event)
                (field("workScheduler") as WorkScheduler).schedule(context, 1)
            }
        }
        return null
    }

    private fun field(name: String): Any? =
        DefaultScheduler::class.java.getDeclaredField(name).apply { isAccessible = true }.get(scheduler)
}
