/*
 * Applies the chosen residents search mode to the owner's page, closes the dialog, logs the label,
 * and persists the mode as a one-character string under residentsSearchMode.
 */
package app.ui3

import android.view.View
import app.util2.UiHelper
import app.transport.ResidentsOptionDialog

class ResidentsModeClickListener(
    val owner: ResidentsOptionDialog,
    val mode: Char,
    val label: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.page.setResidentsSearchMode(mode, false)
        owner.dialog.dismiss()
        UiHelper.logDebug("Click on >>> $label")
        UiHelper.setSharedPreferencesString(owner.activity, "residentsSearchMode", mode.toString())
    }
}
