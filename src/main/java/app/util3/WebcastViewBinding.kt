package app.util3

import android.view.LayoutInflater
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
) {
    companion object {
        /** The page's layout (webcast_view.xml) with its views, as a generated view binding inflates it. */
        @JvmStatic fun inflate(inflater: LayoutInflater): WebcastViewBinding {
            val root = inflater.inflate(com.galbefen.R.layout.webcast_view, null, false) as LinearLayout
            return WebcastViewBinding(root, root.findViewById(com.galbefen.R.id.webcast_location_button_hk),
                root.findViewById(com.galbefen.R.id.webcast_location_button_kln), root.findViewById(com.galbefen.R.id.webcast_location_button_tw),
                root.findViewById(com.galbefen.R.id.webcast_location_button_tm), root.findViewById(com.galbefen.R.id.webcast_location_button_bbi),
                root.findViewById(com.galbefen.R.id.webcast_image), root.findViewById(com.galbefen.R.id.webcast_video_view),
                root.findViewById(com.galbefen.R.id.webcast_play_button), root.findViewById(com.galbefen.R.id.webcast_error_text),
                root.findViewById(com.galbefen.R.id.webcast_loading_text), root.findViewById(com.galbefen.R.id.webcast_remark_label),
                root.findViewById(com.galbefen.R.id.webcast_placeholder_view), root.findViewById(com.galbefen.R.id.webcast_scroll),
                root.findViewById(com.galbefen.R.id.webcast_about_button))
        }
    }
}
