/*
 * Writes one of two rail enable flags on Main and saves the same value as a boolean preference
 * through the host's activity.
 */
package app.maplayer2

import android.widget.CompoundButton
import app.util2.UiHelper
import com.galbefen.Main

// Stores the MTR (position 0) or LRT switch state in Main and persists it.
class RailToggleListener(val host: RideMapLayer, val position: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton, newState: Boolean) {
        when (position) {
            0 -> {
                Main.ptMtrEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-MTR", newState)
            }
            else -> {
                // Any position other than 0, for example 1 or -1, selects LRT.
                Main.ptLrtEnable = newState
                UiHelper.setSharedPreferencesBoolean(host.activity, "PT-LRT", newState)
            }
        }
    }
}
