package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.galbefen.R

/**
 * Views of the announcement banner (announcement_view): the root, the speaker and close buttons,
 * the pager of notices and its page dots.
 */
class AnnouncementViewBinding(
    @JvmField val announcementViewContainer: ConstraintLayout,
    @JvmField val announcementViewCloseButtonView: ImageView,
    @JvmField val announcementViewContentContainer: ViewPager2,
    @JvmField val announcementViewContentIndexView: LinearLayout,
    @JvmField val announcementViewContentView: LinearLayout,
    @JvmField val announcementViewSpeakerButton: ImageView
) {
    val root: ConstraintLayout get() = announcementViewContainer

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AnnouncementViewBinding {
            val root = inflater.inflate(R.layout.announcement_view, null, false)
            return AnnouncementViewBinding(
                root as ConstraintLayout,
                required(root, R.id.announcement_view_close_button_view),
                required(root, R.id.announcement_view_content_container),
                required(root, R.id.announcement_view_content_index_view),
                required(root, R.id.announcement_view_content_view),
                required(root, R.id.announcement_view_speaker_button)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
