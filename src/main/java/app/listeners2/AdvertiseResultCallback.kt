/*
 * Receives the result of a Bluetooth LE advertising start request and logs each outcome under the
 * AdvertiserService tag.
 */
package app.listeners2

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.util.Log

import com.syvedor.crosseasylibrary.AdvertiserService

class AdvertiseResultCallback : AdvertiseCallback() {
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)
        // Resets the shared flag so anything reading AdvertiserService.advertising sees that
        // advertising is off.
        AdvertiserService.advertising = false
        Log.d("AdvertiserService", "adv fault")
    }

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
        val running = AdvertiserService.running
        Log.d("AdvertiserService", "adv success")
    }
}
