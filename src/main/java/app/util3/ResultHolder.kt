package app.util3

import androidx.lifecycle.JobLambda

/**
 * Holder of device readings. Built on a producer, it makes the producer's result once, on first
 * read of lazyValue (a Result of the call). Built with a kind, it keeps two readings of that kind
 * (7: the activity manager and the storage stats).
 */
class ResultHolder {
    @JvmField
    val kind: Int

    @JvmField
    var producer: Any? = null

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    val lazyValue: Lazy<Any?>

    constructor(producer: Any?) {
        this.kind = 0
        this.producer = producer
        this.lazyValue = lazy(JobLambda(5, this))
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.lazyValue = lazy(JobLambda(5, this))
    }
}
