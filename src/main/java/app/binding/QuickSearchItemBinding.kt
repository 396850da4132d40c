package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of one quick search route card (quick_search_item_layout); root is its FrameLayout. */
class QuickSearchItemBinding(
    val root: FrameLayout,
    @JvmField val contentFrame: LinearLayout,
    @JvmField val quickSearchCircularTitle: TextView,
    val quickSearchDestLabel: TextView,
    val quickSearchDirectionLabel: TextView,
    val quickSearchItemView: LinearLayout,
    val quickSearchOriLabel: TextView,
    val quickSearchRemarkLabel: TextView,
    @JvmField val quickSearchSpecialTitle: TextView,
) {
    /** The card's titles, its content (which the titles overlap) and its frame, as the title layout listener reads them. */
    fun getQuickSearchSpecialTitle(): TextView = quickSearchSpecialTitle
    fun getQuickSearchCircularTitle(): TextView = quickSearchCircularTitle
    fun getLayout(): LinearLayout = contentFrame
    fun getFrame(): FrameLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): QuickSearchItemBinding {
            val view = inflater.inflate(R.layout.quick_search_item_layout, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return QuickSearchItemBinding(
                view as FrameLayout,
                find(R.id.content_frame),
                find(R.id.quick_search_circular_title),
                find(R.id.quick_search_dest_label),
                find(R.id.quick_search_direction_label),
                find(R.id.quick_search_item_view),
                find(R.id.quick_search_ori_label),
                find(R.id.quick_search_remark_label),
                find(R.id.quick_search_special_title),
            )
        }
    }
}
