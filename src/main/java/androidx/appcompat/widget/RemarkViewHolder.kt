package androidx.appcompat.widget

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** The views of one tile of the all-functions grid (layout short_cut_item). */
class RemarkViewHolder(
    val shortCutItem: FrameLayout,
    val shortCutBtn: LinearLayout,
    val shortCutImg: ImageView,
    val shortCutLabel: TextView,
    val shortCutBadgeImg: ImageView,
    val shortCutActionImgBorder: ImageView,
    val shortCutActionImg: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RemarkViewHolder {
            val root = inflater.inflate(R.layout.short_cut_item, null, false) as FrameLayout
            return RemarkViewHolder(
                root,
                root.findViewById(R.id.short_cut_btn),
                root.findViewById(R.id.short_cut_img),
                root.findViewById(R.id.short_cut_label),
                root.findViewById(R.id.short_cut_badge_img),
                root.findViewById(R.id.short_cut_action_img_border),
                root.findViewById(R.id.short_cut_action_img)
            )
        }
    }
}
