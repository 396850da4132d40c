package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/**
 * Views of one route card of the quick search (quick_search_item_layout): the card, its content
 * frame and body, the circular and special titles, origin, direction, destination, remark and
 * extra labels.
 */
class QuickSearchItemBinder(
    @JvmField val rootLayout: FrameLayout,
    @JvmField val contentFrame: LinearLayout,
    @JvmField val quickSearchItemView: LinearLayout,
    @JvmField val quickSearchCircularTitle: TextView,
    @JvmField val quickSearchSpecialTitle: TextView,
    @JvmField val quickSearchOriLabel: TextView,
    @JvmField val quickSearchDirectionLabel: TextView,
    @JvmField val quickSearchDestLabel: TextView,
    @JvmField val quickSearchRemarkLabel: TextView,
    @JvmField val quickSearchExtraLabel: TextView
) {
    val root: FrameLayout get() = rootLayout

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): QuickSearchItemBinder {
            val root = inflater.inflate(R.layout.quick_search_item_layout, null, false)
            return QuickSearchItemBinder(
                root as FrameLayout,
                required(root, R.id.content_frame),
                required(root, R.id.quick_search_item_view),
                required(root, R.id.quick_search_circular_title),
                required(root, R.id.quick_search_special_title),
                required(root, R.id.quick_search_ori_label),
                required(root, R.id.quick_search_direction_label),
                required(root, R.id.quick_search_dest_label),
                required(root, R.id.quick_search_remark_label),
                required(root, R.id.quick_search_extra_label)
            )
        }

        private fun <T : View> required(root: View, id: Int): T =
            root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
