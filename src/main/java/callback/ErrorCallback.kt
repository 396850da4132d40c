package callback

/**
 * Told that a request failed (app.poi.CallbackDispatcher kind 1 passes the failure on as this
 * one call, without the Throwable): the only member its caller uses.
 */
interface ErrorCallback {
    fun onError()
}
