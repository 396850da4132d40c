package b5

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/**
 * A critical section of the event uploader, chosen by kind: 13 clears the event store of events
 * past their keep time and returns how many went.
 */
class UploaderCleanUpSection(private val kind: Int, private val target: Any) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? = when (kind) {
        13 -> (target as EventStore).cleanUp()
        else -> null
    }
}
