package app.journey

import android.content.Context
import android.widget.LinearLayout

/** The vertical list that holds the journey time rows of [owner]. */
class CyclingView(val owner: JourneyTimeView, context: Context) : LinearLayout(context)
