package app.remote

/** A call made on a connected client; its outcome goes to the handler (a completion source). */
interface Handler2 {
    fun subscribe(target: Any, handler: Any)
}
