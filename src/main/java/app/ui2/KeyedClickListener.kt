package app.ui2

import android.view.View
import app.ui3.CarparkLegendHelper
import app.util2.UiHelper
import com.galbefen.Main

/**
 * A tap that carries the key of the row tapped to its owner (inferred from CarParkClickListener,
 * the only caller). Kind 19: a car park type radio of the car park filter sheet; that type becomes
 * the selected car park type, kept in the "selectedCarParkType" setting as the driving layer's
 * radios keep it, and the sheet's radios show it. The next car park load reads it.
 */
class KeyedClickListener(private val kind: Int, private val key: String, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            19 -> {
                val helper = owner as CarparkLegendHelper
                UiHelper.setSharedPreferencesString(helper.activity, "selectedCarParkType", key)
                Main.selectedCarParkType = key
                CarparkLegendHelper.syncRadioButtons()
            }
            else -> UiHelper.logDebug("keyed click $kind $key")
        }
    }
}
