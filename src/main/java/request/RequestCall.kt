package request

/** One call of a request handler: the request, the path and its parameters. */
class RequestCall(val handler: Any, val request: Any, val path: String, val parameters: List<*>)
