package engine

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope

/** Reads the time once from the engine's server over SNTP and stores it in the engine's holder. */
class EngineTask(val engine: AnnouncementViewBinding, @Suppress("UNUSED_PARAMETER") continuation: Any?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val request = ByteArray(48)
        // LI 0, version 3, mode 3 (client)
        request[0] = 0x1b
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            val address = InetAddress.getByName(engine.server)
            val sentAt = SystemClock.elapsedRealtime()
            socket.send(DatagramPacket(request, request.size, address, 123))
            val response = ByteArray(48)
            socket.receive(DatagramPacket(response, response.size))
            val receivedAt = SystemClock.elapsedRealtime()
            // Transmit timestamp: seconds since 1900 at bytes 40..43, fraction at 44..47
            var seconds = 0L
            for (i in 40..43) seconds = (seconds shl 8) or (response[i].toLong() and 0xff)
            var fraction = 0L
            for (i in 44..47) fraction = (fraction shl 8) or (response[i].toLong() and 0xff)
            val serverMillis = (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
            val halfRoundTrip = (receivedAt - sentAt) / 2
            engine.holder.result.set(AnnouncementViewBinding.Sync(serverMillis + halfRoundTrip, receivedAt))
        }
    }

    companion object {
        const val TIMEOUT_MS = 5000
        const val SECONDS_1900_TO_1970 = 2208988800L
    }
}
