/*
 * Forwards a view click to the given ResponseHandler by invoking it with this item's stored
 * LocationLink.
 */
package app.ui2

import android.view.View

import app.model2.LocationLink
import webcast.ResponseHandler

class CctvClickListener(val clickListener: ResponseHandler, val cctvData: LocationLink, val mode: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> clickListener.invoke(cctvData)
            else -> clickListener.invoke(cctvData)
        }
    }
}
