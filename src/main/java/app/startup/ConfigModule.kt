package app.startup

import app.bitmix.WordJoiner
import app.bitops.WordMixer
import app.indexing.IndexMapper
import app.indexops.IndexBlender
import com.galbefen.Main
import java.nio.charset.StandardCharsets

class ConfigModule(appContext: AppConfig, settings: Settings2) : ContextBase(appContext, settings) {

    // Status answers of the native hook probe (SecurityCheckTask kind 3): probe failed, probe not
    // supported, nothing to report.
    val oneBytes = byteArrayOf(1, 1)

    val negBytes = byteArrayOf(-1)

    val zeroBytes = byteArrayOf()

    override fun initialize(main: Main) {
        val result = BatchRecorder.runTimedCall(SecurityCheckTask(this, main, 3))
        val moduleRegistry = settings

        recordResult(decodeBaseString(byteArrayOf(), byteArrayOf()), result)

        if (result.succeeded()) {
            markSucceeded(decodeBaseString(byteArrayOf(), byteArrayOf()))
        }
        if (!result.passed) {
            moduleRegistry.put(decodeBaseString(byteArrayOf(), byteArrayOf()), null)
        }
    }

    companion object {
        @JvmField
        val strings: List<String> = listOf(
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf()),
            decodeString(byteArrayOf(), byteArrayOf())
        )

        private fun decodeString(data: ByteArray, key: ByteArray): String {
            decodeInPlace(data, key)
            return String(data, StandardCharsets.UTF_8).intern()
        }

        private fun decodeBaseString(data: ByteArray, key: ByteArray): String {
            ContextBase.mixBytes2(data, key)
            return String(data, StandardCharsets.UTF_8).intern()
        }

        @JvmStatic
        fun decodeInPlace(data: ByteArray, key: ByteArray) {
            val wholeWords = data.size - data.size % 4
            var offset = 0
            // Whole blocks are handled as little-endian 4-byte words
            while (offset < wholeWords) {
                val keyHigh = key[offset + 3].toInt() shl 24
                val keyMid = (key[offset + 2].toInt() and 0xff) shl 16
                val keyWord = WordJoiner.join(keyMid, keyHigh, 1, (-1 - keyMid) or (-1 - keyHigh)) or
                    ((key[offset + 1].toInt() and 0xff) shl 8) or
                    (key[offset].toInt() and 0xff)

                val dataHigh = data[offset + 3].toInt() shl 24
                val dataWord = -659933419 - ((dataHigh and 2) or (1983400305 - dataHigh)) +
                    ((data[offset + 2].toInt() and 0xff) shl 16) +
                    (data[offset].toInt() and 0xff) +
                    ((data[offset + 1].toInt() and 0xff) shl 8)

                val decoded = WordMixer.mix(keyWord or dataWord, keyWord, dataWord)
                data[offset] = decoded.toByte()
                data[offset + 1] = (decoded ushr 8).toByte()
                data[offset + 2] = (decoded ushr 16).toByte()
                data[offset + 3] = (decoded ushr 24).toByte()
                offset += 4
            }

            // Trailing bytes are XORed with the key byte at the same position
            var remaining = data.size % 4
            while (remaining >= 1) {
                // This key byte is read but its value is not used
                key[IndexMapper.map((data.size and 2) or IndexBlender.blend(-remaining, data.size), -remaining * 3)]
                val position = data.size - remaining
                data[position] = (data[position].toInt() xor key[position].toInt()).toByte()
                remaining--
            }
        }
    }
}
