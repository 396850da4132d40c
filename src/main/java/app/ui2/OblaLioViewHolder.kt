/*
 * View holder for one traffic news row, keeping its OblaLioAdapter. Each view is found by id once,
 * at construction, and kept in a public field. Every lookup ends in !!, so a row layout missing
 * any of these ids throws NullPointerException when the holder is built, not later.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class OblaLioViewHolder(val adapter: OblaLioAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val item = itemView.findViewById<LinearLayout>(R.id.traffic_news_item)!!
    val unreadView = itemView.findViewById<LinearLayout>(R.id.traffic_news_item_unread_view)!!
    val iconView = itemView.findViewById<ImageView>(R.id.traffic_news_item_icon_img)!!
    val typeLabel = itemView.findViewById<TextView>(R.id.traffic_news_item_type_label)!!
    val titleLabel = itemView.findViewById<TextView>(R.id.traffic_news_item_title_label)!!
    val previewLabel = itemView.findViewById<TextView>(R.id.traffic_news_item_preview_label)!!
    val periodLabel = itemView.findViewById<TextView>(R.id.traffic_news_item_period_label)!!
    val timeLabel = itemView.findViewById<TextView>(R.id.traffic_news_item_time_label)!!
    val speakerView = itemView.findViewById<LinearLayout>(R.id.traffic_news_item_speaker_view)!!
    val speakerIcon = itemView.findViewById<ImageView>(R.id.traffic_news_item_speaker_img)!!

    init {
        // The bar is looked up but not kept.
        val bar = itemView.findViewById<LinearLayout>(R.id.traffic_news_item_bar)
    }

    /**
     * Declared after init, and Kotlin runs initializers and init blocks in declaration order, so
     * this lookup happens last.
     */
    val itemImage = itemView.findViewById<ImageView>(R.id.traffic_new_item_image)!!
}
