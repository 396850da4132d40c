package request

/** Handles a request and returns its result. */
fun interface RequestProcessor {
    fun process(request: Request): Any?
}
