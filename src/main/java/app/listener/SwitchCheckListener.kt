package app.listener

import android.widget.CompoundButton
import app.util2.UiHelper

/**
 * A layer switch of the map layer dialog (kind 1 the live traffic page, 2 the walking page):
 * its state is stored under its view id, where the page reads it back on refresh and the map
 * reads it when the dialog closes.
 */
class SwitchCheckListener(val kind: Int, val page: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        UiHelper.setSharedPreferencesBoolean(buttonView.context, buttonView.id.toString(), isChecked)
        UiHelper.logDebug("[map layer] page $kind switch ${buttonView.id}: $isChecked")
    }
}
