/*
 * Relays GATT events from the Bluetooth stack to the owning BluetoothLeService. Characteristic
 * values from notifications and successful reads go through broadcastCharacteristic, while
 * connection changes and finished service discovery go out as plain intent broadcasts. A
 * connection starts service discovery, and only its success produces the services-discovered
 * broadcast, so receivers see connected before services-discovered. Each write callback schedules
 * a disconnect one second later.
 */
package app.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galbefen.Bluetooth.BluetoothLeService

class BleGattCallback(val service: BluetoothLeService) : BluetoothGattCallback() {
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        BluetoothLeService.broadcastCharacteristic(this.service, characteristic)
    }

    /**
     * A failed read is dropped, and no broadcast tells listeners that the read ended.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.broadcastCharacteristic(this.service, characteristic)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        if (characteristic != null) {
            val arr = characteristic.value
            if (arr != null) {
                val chars = arr.filter { it > 0x00 }
                for (char in chars) {
                    String.format("%c", char)
                }
            }
        }
        // Runs for every write callback whatever the status or payload, posted on the main looper
        // with a 1000 ms delay; a null gatt makes it a no-op.
        Handler(Looper.getMainLooper()).postDelayed({ gatt?.disconnect() }, 1000)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        val intentAction: String
        // Only connected and disconnected are handled; intermediate states and the status argument
        // are ignored.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED"
                this.service.sendBroadcast(Intent(intentAction))
                // Service discovery starts once connected.
                gatt.discoverServices()
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                this.service.sendBroadcast(Intent(intentAction))
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)
        // Zero is GATT_SUCCESS; on failure nothing is broadcast.
        if (status == 0) {
            this.service.sendBroadcast(Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"))
        }
    }
}
