package app.util3

import android.widget.LinearLayout

/** Views of the cross-easy page (cross_easy_view): its root and the container of its header. */
class SharedHelper(val crossEasyView: LinearLayout, val secondary: LinearLayout)
