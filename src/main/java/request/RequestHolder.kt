package request

import http.ExecutionOptions

/** Holds a request and the options it runs with. */
interface RequestHolder {
    fun getExecutionOptions(): ExecutionOptions
}
