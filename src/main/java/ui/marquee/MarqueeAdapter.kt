package ui.marquee

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.m0_2
import androidx.recyclerview.widget.p1_2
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
import coroutines.CoroutineDestroyer

class MarqueeAdapter(
    val context: Context,
    var data: ArrayList<Any>,
    val marqueeEndListener: Dispatcher,
    val eventListener: DispatchAdapter
) : m0_2() {

    /**
     * Count follows the current data list, also after the list is replaced.
     */
    override fun b(): Int = data.size

    override fun f(recyclerView: RecyclerView) {
        // eventListener.target must be an AnnouncementView, or this cast throws
        // ClassCastException.
        AnnouncementView.updateIndicators(eventListener.target as AnnouncementView)
    }

    override fun g(holder: p1_2, position: Int) {
        // Works only with holders built by h, whose view is a TextViewMarquee.
        val marquee = (holder as MarqueeViewHolder).a as TextViewMarquee
        marquee.setText((data[position] as ReferenceInfo).message)
        // Offset goes back to 0 on every bind so a view does not keep an earlier position.
        marquee.setXOffset(0f)
        marquee.setTextViewMarqueeEndListener(marqueeEndListener)
        marquee.setOnClickListener(
            SwitchClickListener(
                this,
                position,
                10
            )
        )
        // Message followed by the talkback_button string, so screen readers announce it as a
        // button.
        marquee.contentDescription =
            "${(data[position] as ReferenceInfo).message}${context.getString(R.string.talkback_button)}"
    }

    override fun h(parent: ViewGroup, viewType: Int): p1_2 {
        val view = TextViewMarquee(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Example: 36 px, fontAdjust 1, density 2.0 gives 18; fractions are truncated.
            setTextSize((context.resources.getDimension(R.dimen.font_size_large).toInt() * Main.fontAdjust / context.resources.displayMetrics.density).toInt().toFloat())
        }
        return MarqueeViewHolder(view)
    }

    override fun i(recyclerView: RecyclerView) {
        (eventListener.target as AnnouncementView).activity.stopSpeaking()
        UiHelper.debug("Announcement speak stop")
    }

    override fun j(holder: p1_2) {
        val marquee = (holder as MarqueeViewHolder).a as TextViewMarquee
        marquee.setXOffset(0f)
        marquee.startTime = System.currentTimeMillis()
        marquee.marqueeHandler = Handler(Looper.getMainLooper())
        val startCoroutine = MarqueeStartCoroutine(marquee, null)
        CoroutineDestroyer.launch(marquee.coroutineExecutionRestriction, null, 0, startCoroutine, 3)
    }

    /**
     * Removes the pending scroll runnable from the handler set in j, stopping further scrolling.
     */
    override fun k(holder: p1_2) {
        val marquee = (holder as MarqueeViewHolder).a as TextViewMarquee
        marquee.marqueeRunnable?.let { runnable ->
            marquee.marqueeHandler?.removeCallbacks(runnable)
        }
        AnnouncementView.updateIndicators(eventListener.target as AnnouncementView)
    }

    companion object
}
