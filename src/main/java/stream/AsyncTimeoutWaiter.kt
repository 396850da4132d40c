package stream

import java.util.concurrent.TimeUnit

object AsyncTimeoutWaiter {
    /**
     * Removes and returns the node at the head of the list, waiting for it to
     * time out if necessary. This returns the head node if there was no node at
     * the head of the list when starting, and there continues to be no node after
     * waiting [AsyncTimeoutBase.IDLE_TIMEOUT_NANOS]. It returns null if a new node was
     * inserted while waiting. Otherwise this returns the node being waited on
     * that has been removed.
     */
    @Throws(InterruptedException::class)
    fun awaitNode(): AsyncTimeoutBase? {
        // head is a sentinel; the node after it is the one that times out first.
        val node = AsyncTimeoutBase.head!!.next

        if (node == null) {
            // Wait until a node is enqueued, or it's time to close.
            val startNanos = System.nanoTime()
            // await needs the lock behind condition to be held. It can return early, so both the
            // empty queue and the elapsed time are rechecked.
            AsyncTimeoutBase.condition.await(
                AsyncTimeoutBase.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS
            )
            // Returning the sentinel itself signals an idle timeout to the caller.
            return if ((AsyncTimeoutBase.head!!.next == null) && ((System.nanoTime() - startNanos) >= AsyncTimeoutBase.IDLE_TIMEOUT_NANOS)) AsyncTimeoutBase.head  // The idle timeout elapsed.
            else null
        }
        val waitNanos = node.timeoutAt - System.nanoTime()

        // The head of the queue hasn't timed out yet. Await that.
        if (waitNanos > 0) {
            AsyncTimeoutBase.condition.await(
                waitNanos, TimeUnit.NANOSECONDS
            )
            // null makes the caller look again, since the queue may have changed while waiting.
            return null
        }

        // The head of the queue has timed out. Remove it.
        AsyncTimeoutBase.head!!.next = node.next
        // Detached so the removed node no longer links into the queue.
        node.next = null
        return node
    }
}
