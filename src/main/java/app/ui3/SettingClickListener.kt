/*
 * Click handler whose fixed kind picks one action. Kinds 0, 1 and 4 focus the clicked view and 2
 * and 3 do nothing. Kinds 5 to 15 set the second, third, fourth or first route mode to "on",
 * "along" or "off", and any other kind sets the first mode to "off".
 */
package app.ui3

import android.view.View
import com.galbefen.Main

class SettingClickListener(
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (this.kind) {
            // The focus kinds assert a non-null view, so a null v throws here.
            0 -> v!!.requestFocus()

            1 -> v!!.requestFocus()

            2 -> doNothing(v)

            3 -> doNothing(v)

            4 -> v!!.requestFocus()
            5 -> Main.secondRouteMode = "on"

            6 -> Main.secondRouteMode = "along"

            7 -> Main.secondRouteMode = "off"

            8 -> Main.thirdRouteMode = "on"

            9 -> Main.thirdRouteMode = "along"

            10 -> Main.thirdRouteMode = "off"

            11 -> Main.fourthRouteMode = "on"

            12 -> Main.fourthRouteMode = "along"

            13 -> Main.fourthRouteMode = "off"

            14 -> Main.firstRouteMode = "on"

            15 -> Main.firstRouteMode = "along"

            else -> Main.firstRouteMode = "off"
        }
    }

    private fun doNothing(v: View?) {
    }
}
