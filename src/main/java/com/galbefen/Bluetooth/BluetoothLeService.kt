/*
 * Exposes a bound service whose bind requests all return the same LocalBinder. A static helper
 * broadcasts a GATT characteristic's value as a data-available intent. The helper takes the
 * service as a parameter, so code outside the service, such as the GATT callback, can send
 * broadcasts through it.
 */
package com.galbefen.Bluetooth

import android.app.Service
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.IBinder
import binder.LocalBinder
import app.bluetooth.BleGattCallback
import kotlin.text.Charsets

class BluetoothLeService : Service() {
    init {
        // the GATT callback is created here but not kept
        BleGattCallback(this)
    }

    @JvmField
    val binder = LocalBinder()

    companion object {
        // A null or empty value is broadcast with no extra. Otherwise the extra is the value
        // decoded as UTF-8, a newline, then each byte as two hex digits and a space, so bytes 0x48
        // 0x69 give "Hi\n48 69 " with a trailing space.
        @JvmStatic
        fun broadcastCharacteristic(service: BluetoothLeService, characteristic: BluetoothGattCharacteristic) {
            val intent = Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
            val value: ByteArray? = characteristic.value
            if (value == null || value.size <= 0) {
                service.sendBroadcast(intent)
            } else {
                val builder = StringBuilder(value.size)
                for (i in value.indices) {
                    val format = String.format("%02X ", java.lang.Byte.valueOf(value[i]))
                    builder.append(format)
                }
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String(value, Charsets.UTF_8) + "\n" + builder)
                service.sendBroadcast(intent)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }
}
