/*
 * Computes a 128-bit hash string from a list of signals. SignalValueExtractor turns each signal
 * into text, the texts are joined with no separator and encoded as US-ASCII bytes, and hashSignals
 * runs them through 16-byte block mixing, a tail step and a final mix of both halves. A generator
 * instance only holds the two signal providers given to its constructor. The static hashSignals
 * uses neither provider, so it can be called without an instance.
 */
package app.bootstrap

import deviceid.DeviceIdSignalsProvider
import requests.CacheRequest
import signals.FingerprintSignalsProvider
import signals.Signal
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.text.Charsets

class FingerprintGenerator(fpSignalsProvider: FingerprintSignalsProvider, deviceIdSignalsProvider: DeviceIdSignalsProvider) {
    val deviceIdSignalsProvider: DeviceIdSignalsProvider
    val fpSignalsProvider: FingerprintSignalsProvider

    companion object {
        // 128-bit MurmurHash3 (x64 variant, seed 0) of the joined signal values, returned as two hex words
        @JvmStatic
        fun hashSignals(hasher: CacheRequest, signals: ArrayList<Signal<*>>): String {
            // Signals are joined in list order with no separator, so reordering the list changes
            // the hash, and values "ab" and "c" hash the same as "a" and "bc".
            val data = signals.joinToString("", transform = SignalValueExtractor.instance)

            // length counts characters, not bytes; the two are equal when every character is
            // ASCII. This character count is what gets mixed in at the end.
            val bytes = data.toByteArray(Charsets.US_ASCII)
            val length = data.length
            val buffer = ByteBuffer.wrap(bytes)
            // Little-endian order makes getLong treat the first byte of each 8-byte group as its
            // lowest byte, which matches how the tail cases below assemble k1 and k2 by hand.
            buffer.order(ByteOrder.LITTLE_ENDIAN)

            var h1: Long = 0
            var h2: Long = 0
            // Each pass consumes 16 bytes as two longs. For a 37-byte input the loop runs twice,
            // covering bytes 0 to 31 and leaving a 5-byte tail.
            while (buffer.remaining() >= 16) {
                val k1 = buffer.getLong()
                val k2 = buffer.getLong()
                val mixed = java.lang.Long.rotateLeft(
                    (java.lang.Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L) xor h1, 27
                ) + h2
                // h1 is updated before h2 is computed, so the new h1 feeds into h2 within the same
                // block.
                h1 = 1390208809 + mixed * 5
                h2 = (java.lang.Long.rotateLeft(
                    (java.lang.Long.rotateLeft(k2 * 5545529020109919103L, 33) * -8663945395140668459L) xor h2, 31
                ) + h1) * 5 + 944331445
            }

            // compact moves the unread tail bytes to index 0, and flip sets the limit to their
            // count with the position at 0. The absolute get(i) calls and getLong below rely on
            // this; without it they would read the start of the data instead of the tail.
            buffer.compact()
            (buffer as Buffer).flip()

            // An empty tail, such as the one left by a 32-byte input, skips tail mixing entirely.
            if (buffer.remaining() > 0) {
                val k1: Long
                val k2: Long
                // The tail holds 1 to 15 bytes: the first eight form k1 and any further bytes form
                // k2, each little-endian. Every byte is masked with 0xFF so a negative byte does
                // not sign-extend into higher bits. For a 10-byte tail, k2 is byte 8 xor (byte 9
                // shifted left 8), and getLong reads bytes 0 to 7 into k1.
                when (buffer.remaining()) {
                    1 -> {
                        k1 = buffer.get(0).toLong() and 0xFFL
                        k2 = 0L
                    }
                    2 -> {
                        k1 = ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    3 -> {
                        k1 = ((buffer.get(2).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    4 -> {
                        k1 = ((buffer.get(3).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    5 -> {
                        k1 = ((buffer.get(4).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(3).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    6 -> {
                        k1 = ((buffer.get(5).toLong() and 0xFFL) shl 40) xor
                                ((buffer.get(4).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(3).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    7 -> {
                        k1 = ((buffer.get(6).toLong() and 0xFFL) shl 48) xor
                                ((buffer.get(5).toLong() and 0xFFL) shl 40) xor
                                ((buffer.get(4).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(3).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(2).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(1).toLong() and 0xFFL) shl 8) xor
                                (buffer.get(0).toLong() and 0xFFL)
                        k2 = 0L
                    }
                    // From eight bytes up, getLong reads k1 directly. The absolute gets used for
                    // k2 leave the position untouched, so the order of the two assignments does
                    // not matter.
                    8 -> {
                        k1 = buffer.getLong()
                        k2 = 0L
                    }
                    9 -> {
                        k2 = buffer.get(8).toLong() and 0xFFL
                        k1 = buffer.getLong()
                    }
                    10 -> {
                        val high = (buffer.get(9).toLong() and 0xFFL) shl 8
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    11 -> {
                        val high = ((buffer.get(10).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xFFL) shl 8)
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    12 -> {
                        val high = ((buffer.get(11).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xFFL) shl 8)
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    13 -> {
                        val high = ((buffer.get(12).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(11).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xFFL) shl 8)
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    14 -> {
                        val high = ((buffer.get(13).toLong() and 0xFFL) shl 40) xor
                                ((buffer.get(12).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(11).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xFFL) shl 8)
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    15 -> {
                        val high = ((buffer.get(14).toLong() and 0xFFL) shl 48) xor
                                ((buffer.get(13).toLong() and 0xFFL) shl 40) xor
                                ((buffer.get(12).toLong() and 0xFFL) shl 32) xor
                                ((buffer.get(11).toLong() and 0xFFL) shl 24) xor
                                ((buffer.get(10).toLong() and 0xFFL) shl 16) xor
                                ((buffer.get(9).toLong() and 0xFFL) shl 8)
                        k2 = (buffer.get(8).toLong() and 0xFFL) xor high
                        k1 = buffer.getLong()
                    }
                    else -> throw AssertionError("Code should not reach here!")
                }

                // Tail keys are mixed into h1 and h2 without the rotate-and-add step that full
                // blocks get.
                h1 = h1 xor (java.lang.Long.rotateLeft(k1 * -8663945395140668459L, 31) * 5545529020109919103L)
                h2 = h2 xor (java.lang.Long.rotateLeft(k2 * 5545529020109919103L, 33) * -8663945395140668459L)
            }

            // Finalisation xors the character count into both halves and cross-adds them. It then
            // runs each half through the same shift-multiply mix and cross-adds again, so each
            // output word depends on both halves.
            val lengthBits = length.toLong()
            val h2Xored = lengthBits xor h2
            val h1Mixed = (h1 xor lengthBits) + h2Xored
            val h2Mixed = h2Xored + h1Mixed
            val first1 = (h1Mixed xor (h1Mixed ushr 33)) * -49064778989728563L
            val first2 = (first1 xor (first1 ushr 33)) * -4265267296055464877L
            val second1 = (h2Mixed xor (h2Mixed ushr 33)) * -49064778989728563L
            val second2 = (second1 xor (second1 ushr 33)) * -4265267296055464877L
            val second3 = second2 xor (second2 ushr 33)
            val firstWord = (first2 xor (first2 ushr 33)) + second3
            val secondWord = second3 + firstWord

            // Long.toHexString drops leading zeros and the words are not padded, so the result is
            // 2 to 32 characters long. An empty signal list leaves every state at zero and returns
            // "00".
            val words = longArrayOf(firstWord, secondWord)
            val builder = StringBuilder()
            for (index in 0 until 2) {
                builder.append(java.lang.Long.toHexString(words[index]))
            }
            return builder.toString()
        }
    }

    /**
     * The providers are only stored here; nothing in this class reads them.
     */
    init {
        this.fpSignalsProvider = fpSignalsProvider
        this.deviceIdSignalsProvider = deviceIdSignalsProvider
    }
}
