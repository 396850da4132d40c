package com.galbefen.component.announcement.adapter

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.reference.ReferenceInfo
import com.galbefen.Main
import com.galbefen.R
import com.galbefen.ui_control.TextViewMarquee

/**
 * The pages of the announcement banner: one scrolling line (TextViewMarquee) a notice. A click
 * opens the notice; once the shown line has scrolled out of sight, onTextCompleted is called.
 */
class AnnouncementPagerAdapter(
    val context: Context,
    var items: ArrayList<ReferenceInfo>,
    val onItemClick: (ReferenceInfo) -> Unit,
    val onTextCompleted: () -> Unit
) : RecyclerView.Adapter<AnnouncementPagerAdapter.Holder>() {

    class Holder(val marquee: TextViewMarquee) : RecyclerView.ViewHolder(marquee)

    /** Text size in sp, the large font scaled by the user's font setting. */
    private val textSizeSp: Float
        get() = context.resources.getDimension(R.dimen.font_size_large) * Main.fontAdjust /
            context.resources.displayMetrics.density

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextViewMarquee(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.setTextSize(textSizeSp)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.marquee.setText(item.message)
        holder.marquee.setXOffset(0f)
        holder.marquee.setOnClickListener { onItemClick(item) }
        holder.marquee.contentDescription = item.message + context.getString(R.string.talkback_button)
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        val marquee = holder.marquee
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || position >= items.size) return
        marquee.setXOffset(0f)
        marquee.startTime = System.currentTimeMillis()
        val handler = Handler(Looper.getMainLooper())
        marquee.marqueeHandler = handler
        // The line moves about 60 dp a second (TextViewMarquee): it is out of sight once it has
        // moved by its own width plus the view's.
        val paint = Paint()
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.resources.displayMetrics)
        val textWidth = paint.measureText(items[position].message)
        val pxPerMs = 0.06f * context.resources.displayMetrics.density
        val runnable = object : Runnable {
            override fun run() {
                marquee.invalidate()
                val duration = ((textWidth + marquee.width) / pxPerMs).toLong()
                if (System.currentTimeMillis() - marquee.startTime >= duration) {
                    marquee.marqueeRunnable = null
                    onTextCompleted()
                } else {
                    handler.postDelayed(this, 10L)
                }
            }
        }
        marquee.marqueeRunnable = runnable
        handler.post(runnable)
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        val marquee = holder.marquee
        marquee.marqueeRunnable?.let { marquee.marqueeHandler?.removeCallbacks(it) }
        marquee.marqueeRunnable = null
    }
}
