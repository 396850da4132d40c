package app.startup

import app.bootstrap.DeviceIdResult
import java.util.concurrent.CountDownLatch

/** Stores the delivered result on [owner] and releases its latch. */
class LatchCallback(val owner: DeviceFingerprint) : (DeviceIdResult) -> Unit {
    override fun invoke(result: DeviceIdResult) {
        owner.result = result
        (owner.readyLatch as CountDownLatch).countDown()
    }
}
