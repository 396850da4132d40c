package ui.marquee

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row of the announcement marquee: its view is the scrolling text. */
class MarqueeViewHolder(view: View) : RecyclerView.ViewHolder(view)
