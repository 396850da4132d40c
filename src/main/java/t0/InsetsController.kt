package t0

import android.view.View

/** The soft keyboard's controller on API 30 and above, for the window of [view]. */
class InsetsController(val view: View)
