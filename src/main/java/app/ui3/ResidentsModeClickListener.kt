package app.ui3

import android.app.Dialog
import android.view.View
import app.residents.ResidentsSearchTarget
import app.util2.UiHelper
import com.bumptech.glide.j
import com.galbefen.MainActivity

/**
 * Stores the mode as a one-character string under "residentsSearchMode", after the mode is applied
 * and the dialog dismissed.
 */
class ResidentsModeClickListener(
    val owner: j,
    val mode: Char,
    val label: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        val target = owner.c as ResidentsSearchTarget
        target.setResidentsSearchMode(mode, false)
        (owner.b as Dialog).dismiss()
        UiHelper.logDebug("Click on >>> $label")
        UiHelper.setSharedPreferencesString(owner.a as MainActivity, "residentsSearchMode", mode.toString())
    }
}
