/*
 * RecyclerView holder for one shortcut page, exposing its grid; requireViewById throws at
 * construction if the layout lacks shortcut_gridlayout.
 */
package app.home

import android.widget.LinearLayout
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class ShortcutViewHolder(itemView: LinearLayout) : RecyclerView.ViewHolder(itemView) {
    val shortcutGrid: GridLayout = itemView.requireViewById(R.id.shortcut_gridlayout)

    init {
        val shortCutViewPagerLayout = itemView.findViewById<LinearLayout>(R.id.short_cut_view_pager_layout)
    }
}
