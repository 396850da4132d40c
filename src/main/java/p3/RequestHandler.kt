package p3

import v3.Request

/** Receives requests queued for it; flush completes a request at once. */
interface RequestHandler {
    fun onReceive(request: Request)

    fun flush(request: Request)
}
