package http

/** The client that runs a request, with the request's execution options. */
interface NetworkClient {
    fun getExecutionOptions(): ExecutionOptions
}
