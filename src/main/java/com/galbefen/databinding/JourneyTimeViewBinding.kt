package com.galbefen.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of the journey time page (journey_time_view); journeyTimeView is its root. */
class JourneyTimeViewBinding(
    val journeyTimeView: LinearLayout,
    val journeyTimeContentView: LinearLayout,
    val journeyTimeFilterImg: ImageView,
    val journeyTimeFilterImgView: LinearLayout,
    val journeyTimeFilterLabel: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): JourneyTimeViewBinding {
            val view = inflater.inflate(R.layout.journey_time_view, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return JourneyTimeViewBinding(
                view as LinearLayout,
                find(R.id.journey_time_content_view),
                find(R.id.journey_time_filter_img),
                find(R.id.journey_time_filter_img_view),
                find(R.id.journey_time_filter_label),
            )
        }
    }
}
