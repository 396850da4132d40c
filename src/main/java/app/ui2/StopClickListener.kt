/*
 * Forwards a click to the supplied callback with the StopEta given at construction; every mode
 * value invokes it identically.
 */
package app.ui2

import android.view.View
import app.model2.StopEta

class StopClickListener(
    val clickListener: ((StopEta) -> Unit), val data: StopEta, val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> clickListener.invoke(data)
            else -> clickListener.invoke(data)
        }
    }
}
