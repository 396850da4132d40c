package analytics

import android.os.Bundle

/** Receives an error event raised on the client side (origin empty) with its parameters. */
interface ErrorEventSink {
    fun onError(params: Bundle?, origin: String?)
}
