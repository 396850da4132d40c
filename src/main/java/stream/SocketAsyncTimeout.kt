/*
 * A timeout that closes its socket when it fires, and builds the SocketTimeoutException that the
 * async sink and source wrappers throw.
 */
package stream

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import util.ErrorChecks

class SocketAsyncTimeout(
    val socket: Socket
) : AsyncTimeoutBase() {
    /**
     * A failure to close is logged and not thrown; an AssertionError is swallowed only when it is
     * the Android getsockname case.
     */
    override fun timedOut() {
        val socket = socket
        try {
            socket.close()
        } catch (e: Exception) {
            Logging.logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            if (!ErrorChecks.isAndroidGetsocknameError(e)) throw e
            Logging.logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        }
    }

    fun newTimeoutException(cause: IOException?): IOException {
        // When a cause is given it is attached, so the original IOException stays visible behind
        // the timeout.
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }
}
