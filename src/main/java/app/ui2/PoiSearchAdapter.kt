/*
 * Shows StopEta entries in RecyclerView rows that can be collapsed to a short preview.
 * getItemCount caps the row count while expanded is false. onCreateViewHolder inflates each row
 * with the base background colour, and onBindViewHolder fills the labels, bookmark icon and close
 * area from the item at the bound position. A row tap goes to clickListener with its item, and a
 * tap on the close area goes through SwitchClickListener with this adapter and the position.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.StopEta
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.ArrayList

/**
 * Every item is a StopEta (a history entry or a search result).
 */
class PoiSearchAdapter(
    val context: MainActivity,
    val items: ArrayList<StopEta>,
    private val clickListener: (StopEta) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val logTag = "quickSearchAdapter"

    // When false, only the first maxVisibleCount items are shown
    var expanded: Boolean =
        true
    val maxVisibleCount = 2 // The number of items to show when not expanded

    /**
     * Example: with 5 items and expanded false the list shows 2 rows. With 1 item it shows 1,
     * because the cap only applies above maxVisibleCount.
     */
    override fun getItemCount(): Int {
        return if (!expanded && items.size > maxVisibleCount) {
            maxVisibleCount
        } else {
            items.size
        }

    }

    /**
     * Each bind sets the visibility of the image, address and close areas again, because a
     * recycled holder keeps whatever the previous item left.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tmpHolder = holder as PoiSearchItemHolder
        val item = items[position] as StopEta
        holder.itemView.setOnClickListener(StopClickListener(clickListener,item,1))

        val backgroundColor = UiHelper.getColorResource(context = context,id = 3)
        holder.itemLayout.setBackgroundColor(backgroundColor)
        if (item.isActive) {
            holder.imageLayout.visibility = View.VISIBLE
            val tmpDrawable = UiHelper.tintDrawableWithDefaults(context,
                id = R.drawable.bookmark,
                tintColor = UiHelper.getColorResource(context,42))
            tmpHolder.itemImage.setImageDrawable(tmpDrawable)
        } else {
            holder.imageLayout.visibility = View.GONE
        }
        holder.nameLabel.text = item.label

        tmpHolder.nameLabel.setTextColor(UiHelper.getColorResource(context, 6))
        // getDimension returns pixels, and multiplying by Main.fontAdjust then dividing by density
        // gives the scaled value textSize takes. For example, 48 px at density 3 with fontAdjust 1
        // gives 16.
        tmpHolder.nameLabel.textSize = context.resources.getDimension(R.dimen.font_size_large).toInt() * Main.fontAdjust / context.resources.displayMetrics.density
        // An empty remark hides the second line instead of showing a blank label.
        if (item.remark == "") {
            holder.addressLabel.visibility = View.GONE
        } else {
            holder.addressLabel.text = item.remark
            holder.addressLabel.setTextColor(UiHelper.getColorResource(context, 42))
            holder.addressLabel.textSize =
                context.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontAdjust / context.resources.displayMetrics.density
            holder.addressLabel.visibility = View.VISIBLE
        }
        // Items whose marker is 'B' get no close area.
        if (item.marker=='B') {
            holder.closeLayout.visibility = View.GONE
        } else {
            holder.closeLayout.visibility = View.VISIBLE
        }
        // The position is captured at bind time, so the listener refers to that index until the
        // row is bound again.
        holder.closeLayout.setOnClickListener(SwitchClickListener(this, position, 4))
    }

    override fun onCreateViewHolder(parent: ViewGroup, parentType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poi_search_item, parent, false)
        view.setBackgroundColor(UiHelper.getColorResource(context,3))
        return PoiSearchItemHolder(view)
    }
}
