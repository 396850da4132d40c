package app.beacon

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine body of one scan round: starts the scan unless one runs or Bluetooth is off. */
class StartCallbacksScan(private val scanner: BeaconScanner, private val completion: Continuation<*>?) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any {
        scanner.startScan()
        return Unit
    }
}
