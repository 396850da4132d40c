package app.worklaunch

import app.work.StartToken

/** Stops the work started with a token, giving the stop reason. */
fun interface TokenStopper {
    fun stop(token: StartToken, reason: Int)
}
