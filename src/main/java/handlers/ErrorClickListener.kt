package handlers

import android.view.View

/**
 * The click listener of an error banner laid over a map (kind 2: the connection error). Setting it
 * makes the banner take the taps, so they don't reach the map under it; a tap does nothing else.
 */
class ErrorClickListener(val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
