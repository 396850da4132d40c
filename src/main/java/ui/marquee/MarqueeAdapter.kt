/*
 * Shows each data item, cast to ReferenceInfo, as a full-size scrolling TextViewMarquee in a
 * RecyclerView. Binding sets the text, start offset, end listener, click handler and spoken
 * description. Attaching a view to the window gives it a new main-thread Handler and launches the
 * start coroutine; detaching removes the pending runnable from that same Handler, so the two calls
 * pair up. On attach and detach, eventListener.target must be an AnnouncementView, or the cast
 * throws.
 */
package ui.marquee

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.announcement.AnnouncementView
import app.bridge2.DispatchAdapter
import app.dispatch.Dispatcher
import app.reference.ReferenceInfo
import app.ui2.SwitchClickListener
import app.ui4.MarqueeStartCoroutine
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import com.galbefen.ui_control.TextViewMarquee
import kotlinx.coroutines.launch

class MarqueeAdapter(
    val context: Context,
    var data: ArrayList<Any>,
    val marqueeEndListener: Dispatcher,
    val eventListener: DispatchAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        (eventListener.target as AnnouncementView).updateIndexView()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Works only with holders built by onCreateViewHolder, whose view is a TextViewMarquee.
        val marquee = (holder as MarqueeViewHolder).itemView as TextViewMarquee
        // Items that are not ReferenceInfo throw ClassCastException.
        marquee.setText((data[position] as ReferenceInfo).message)
        // This resets the offset so a recycled view starts scrolling from the beginning.
        marquee.setXOffset(0f)
        marquee.setTextViewMarqueeEndListener(marqueeEndListener)
        marquee.setOnClickListener(
            SwitchClickListener(
                this,
                position,
                10
            )
        )
        // TalkBack reads the message followed by the button label.
        marquee.contentDescription =
            "${(data[position] as ReferenceInfo).message}${context.getString(R.string.talkback_button)}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextViewMarquee(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The size is the dimension in pixels times Main.fontAdjust, divided by density and
            // truncated. For example, 48 px with fontAdjust 1 and density 3 gives 16.
            setTextSize((context.resources.getDimension(R.dimen.font_size_large).toInt() * Main.fontAdjust / context.resources.displayMetrics.density).toInt().toFloat())
        }
        return MarqueeViewHolder(view)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        (eventListener.target as AnnouncementView).activity.stopSpeaking()
        UiHelper.debug("Announcement speak stop")
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val marquee = (holder as MarqueeViewHolder).itemView as TextViewMarquee
        marquee.setXOffset(0f)
        marquee.startTime = System.currentTimeMillis()
        // A new Handler is set on every attach, and onViewDetachedFromWindow removes callbacks
        // from this one.
        marquee.marqueeHandler = Handler(Looper.getMainLooper())
        val startCoroutine = MarqueeStartCoroutine(marquee, null)
        // The marquee's own coroutineExecutionRestriction scope runs the start step.
        marquee.coroutineExecutionRestriction.launch(block = startCoroutine)
    }

    /**
     * Removes the pending scroll runnable from the handler set in onViewAttachedToWindow, stopping further scrolling.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val marquee = (holder as MarqueeViewHolder).itemView as TextViewMarquee
        marquee.marqueeRunnable?.let { runnable ->
            marquee.marqueeHandler?.removeCallbacks(runnable)
        }
        (eventListener.target as AnnouncementView).updateIndexView()
    }

    companion object
}
