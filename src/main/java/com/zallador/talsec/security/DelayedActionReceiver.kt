package com.zallador.talsec.security

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.galbefen.Main
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import drawable.compat.BitMath
import n8.PlayerExtensions
import numeric.ArrayHelper

class DelayedActionReceiver(main: Main) : BroadcastReceiver() {

    val handler: Handler
    val pendingActions: ConcurrentHashMap<String, Runnable> = ConcurrentHashMap()

    init {
        val broadcastManager = LocalBroadcastManager.getInstance(main)
        handler = Handler(Looper.getMainLooper())
        val actionBytes = byteArrayOf()
        decode(actionBytes, byteArrayOf())
        broadcastManager.registerReceiver(this, IntentFilter(String(actionBytes, StandardCharsets.UTF_8).intern()))
    }

    companion object {
        init {
            val first = byteArrayOf()
            decode(first, byteArrayOf())
            String(first, StandardCharsets.UTF_8).intern()
            val second = byteArrayOf()
            decode(second, byteArrayOf())
            String(second, StandardCharsets.UTF_8).intern()
            val third = byteArrayOf()
            decode(third, byteArrayOf())
            String(third, StandardCharsets.UTF_8).intern()
        }

        /**
         * Decodes [data] in place with [key]: first as little-endian 4-byte words,
         * then the trailing bytes one at a time.
         */
        @JvmStatic
        fun decode(data: ByteArray, key: ByteArray) {
            val wordEnd = data.size - data.size % 4
            var pos = 0
            while (pos < wordEnd) {
                val fourth = pos + 3
                val third = pos + 2
                val second = BitMath.combine(0x29123d34 and pos, pos, 1, 0x29123d35 and pos)
                val keyWord = ((key[fourth].toInt() and 0xff) shl 24) or
                    ((key[third].toInt() and 0xff) shl 16) or
                    ((key[second].toInt() and 0xff) shl 8) or
                    (key[pos].toInt() and 0xff)
                val dataWord = ((data[fourth].toInt() and 0xff) shl 24) or
                    ((data[third].toInt() and 0xff) shl 16) or
                    ((data[second].toInt() and 0xff) shl 8) or
                    (data[pos].toInt() and 0xff)
                val mixed = keyWord xor dataWord
                val result = 659933421 - ((mixed and 2) or (-1983400303 - mixed))
                data[pos] = result.toByte()
                data[second] = (result ushr 8).toByte()
                data[third] = (result ushr 16).toByte()
                data[fourth] = (result ushr 24).toByte()
                pos += 4
            }
            var remaining = data.size % 4
            while (remaining >= 1) {
                val back = -remaining
                val offset = ArrayHelper.offset(back, data.size)
                val dataByte = data[data.size - remaining]
                val keyByte = key[data.size - remaining]
                data[PlayerExtensions.mix(data.size and 2 or offset, back * 3)] =
                    (keyByte.toInt() xor dataByte.toInt()).toByte()
                remaining--
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val extraBytes = byteArrayOf()
            decode(extraBytes, byteArrayOf())
            val actionId = intent.getStringExtra(String(extraBytes, StandardCharsets.UTF_8).intern())
            if (actionId != null) {
                pendingActions[actionId]?.let { action ->
                    handler.removeCallbacks(action)
                    pendingActions.remove(actionId)
                }
            }
        }
    }
}
