/*
 * Forwards a click to a bookmark row by calling performClick on the holder's itemView, which runs
 * the listener that bind set.
 */
package app.bookmark2

import android.view.View

class HolderClickListener(private val holder: BookmarkViewHolder, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(this.mode) {
            0 -> this.holder.itemView.performClick()
            else -> this.holder.itemView.performClick()
        }
    }
}
