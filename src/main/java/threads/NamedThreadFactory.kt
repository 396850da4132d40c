package threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Makes threads named after [prefix] with a running number, e.g. "Settings-1". */
class NamedThreadFactory(private val prefix: String) : ThreadFactory {
    private val count = AtomicInteger(0)
    override fun newThread(r: Runnable): Thread = Thread(r, prefix + "-" + count.incrementAndGet())
}
