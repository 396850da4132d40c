/*
 * Fills a RecyclerView with cycling bookmarks, one row per BookmarkItem inflated from
 * cycle_bookmark_item. Each bind sets the row's icon from the item's type through typeIcons, its
 * name and last-update text, and two click handlers. A tap on the row passes the item to the
 * CycleCallback, and a tap on the delete icon reports the row's position back to this adapter.
 */
package app.melvoza

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.click.SwitchClickListener
import app.cycling.CycleCallback
import app.cyclepoi.BookmarkItem
import app.ui.SpecialEffectsUtils


import com.galbefen.MainActivity
import com.galbefen.R

import app.util2.UiHelper

class CyclingBookmarkAdapter(
    val activity: MainActivity,
    var items: ArrayList<BookmarkItem>,
    private val clickListener: CycleCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        holder as CyclingBookmarkViewHolder

        // The listener holds the bound BookmarkItem itself, so the callback gets the item rather
        // than a position.
        holder.itemView.setOnClickListener(SwitchClickListener(14, clickListener, items[position]))

        // The type must be one of the four keys in typeIcons; any other value makes the lookup
        // null and the !! throws.
        holder.bookmarkImage.setImageResource(typeIcons[items[position].type]!!)

        holder.lastUpdateText.text = items[position].lastUpdate
        UiHelper.applyTextStyleDefaults(holder.lastUpdateText, R.dimen.font_size_little_large, 6, activity)

        holder.nameText.text = items[position].name
        UiHelper.applyTextStyleDefaults(holder.nameText, R.dimen.font_size_large, 6, activity, )

        // The position is captured at bind time, so it stays correct only until the list changes
        // and the row is bound again.
        holder.deleteImage.setOnClickListener(app.ui2.SwitchClickListener(this, position, 16))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = SpecialEffectsUtils.inflateLayout(
            parent,
            "parent",
            R.layout.cycle_bookmark_item,
            parent,
            false
        )
        // The holder looks up the row's four child views once, here at creation.
        return CyclingBookmarkViewHolder(view)
    }

    companion object {
        val typeIcons = mapOf(
            "park" to R.drawable.map_layer_cycle_parking,
            "hub" to R.drawable.map_layer_cycle_hub,
            "scene" to R.drawable.map_layer_scenery,
            "toilet" to R.drawable.map_layer_toilet
        )
    }
}
