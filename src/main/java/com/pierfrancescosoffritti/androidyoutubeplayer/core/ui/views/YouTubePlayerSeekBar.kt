package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The player's seek bar row (the player library's custom UI, which no registry serves): [f] is the
 * video's duration label, cleared when the bar is reset (app.tasks3.TaskRunnable kind 2).
 */
class YouTubePlayerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    @JvmField
    val f = TextView(context)

    init {
        addView(f)
    }
}
