package v3

/** A queued request that its handler completes. */
interface Request {
    fun complete()
}
