package okhttp3

/**
 * Runnable of several owners, chosen by kind: a completion callback that is run later (1). Other
 * kinds do nothing.
 */
class CallbackRunnable(private val kind: Int, private val owner: Any) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            1 -> (owner as () -> Unit)()
        }
    }
}
