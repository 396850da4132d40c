/*
 * Enables or disables every radio button in the map to match the checked state and persists that
 * state under cyclingCarParkEnable.
 */
package app.parking

import android.widget.CompoundButton
import android.widget.RadioButton
import app.util2.UiHelper

class RadioButtonEnableListener(val radioButtonTypeMap : Map<String, RadioButton>, val owner : NearbyTypeDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        for ((key , value) in radioButtonTypeMap) {
            value.isEnabled = isChecked
            // The write sits inside the loop, so it runs once per entry and never for an empty
            // map.
            UiHelper.setSharedPreferencesBoolean(owner.activity, "cyclingCarParkEnable", isChecked)
        }
    }
}
