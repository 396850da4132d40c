/*
 * Handles taps on cycling map-layer options. Options 0 to 4 each flip one global flag in Main and
 * persist the new value under the key passed as code. Any other option records code itself as the
 * selected car-park type, both in preferences and in Main.
 */
package app.parking

import android.view.View
import com.galbefen.Main
import app.util2.UiHelper

class CarParkClickListener(val owner : NearbyTypeDialog, val code : String, val option : Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Flags flip from their current global value, not from the view's state; for example,
        // option 2 with isCyclingParkingSpace true stores false under code.
        when (option) {
            0 -> {
                Main.isCyclingTrack = !Main.isCyclingTrack
                UiHelper.setSharedPreferencesBoolean(owner.activity, code, Main.isCyclingTrack)
            }
            1 -> {
                Main.isCyclingToilet = !Main.isCyclingToilet
                UiHelper.setSharedPreferencesBoolean(owner.activity, code, Main.isCyclingToilet)
            }
            2 -> {
                Main.isCyclingParkingSpace = !Main.isCyclingParkingSpace
                UiHelper.setSharedPreferencesBoolean(owner.activity, code, Main.isCyclingParkingSpace)
            }
            3 -> {
                Main.isCyclingHub = !Main.isCyclingHub
                UiHelper.setSharedPreferencesBoolean(owner.activity, code, Main.isCyclingHub)
            }
            4 -> {
                Main.isCyclingScene = !Main.isCyclingScene
                UiHelper.setSharedPreferencesBoolean(owner.activity, code, Main.isCyclingScene)
            }
            else -> {
                UiHelper.setSharedPreferencesString(owner.activity, "cyclingViewCarparkSelectedType", code)
                Main.cyclingViewCarparkSelectedType = code
            }
        }
    }
}
