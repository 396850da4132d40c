package app.util3

import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

/**
 * The views of the traffic webcast page: the location buttons, the map image of the picked
 * location, the live video with its play button and status texts, the remark, the placeholder
 * shown until the list of webcasts arrives, the scrolling tab bar's container and the about button.
 */
class WebcastViewBinding(
    val root: LinearLayout,
    val webcastLocationButtonHk: TextView,
    val webcastLocationButtonKln: TextView,
    val webcastLocationButtonTw: TextView,
    val webcastLocationButtonTm: TextView,
    val webcastLocationButtonBbi: TextView,
    val webcastImage: ImageView,
    val videoView: VideoView,
    val playButton: ImageView,
    val errorText: TextView,
    val loadingText: TextView,
    val remarkLabel: TextView,
    val placeholderView: LinearLayout,
    val webcastScroll: HorizontalScrollView,
    val actionButton: Button
)
