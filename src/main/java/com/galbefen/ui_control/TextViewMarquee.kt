package com.galbefen.ui_control

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.util.TypedValue
import android.view.View
import app.dispatch.Dispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * One line of text that scrolls from right to left. The owner posts marqueeRunnable on
 * marqueeHandler every 10 ms; each redraw moves the text by the time passed since the last one.
 * When the text has left the view it starts again from the right edge.
 */
class TextViewMarquee(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF000000.toInt() }
    private var text: String = ""
    private var xOffset = 0f
    private var lastFrame = 0L
    var startTime = 0L
    var marqueeHandler: Handler? = null
    var marqueeRunnable: Runnable? = null
    var marqueeEndListener: Dispatcher? = null
    /** Scope the marquee's start job runs in. */
    val coroutineExecutionRestriction: CoroutineScope = MainScope()

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    /** Size in sp, as TextView.setTextSize takes it. */
    fun setTextSize(size: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        invalidate()
    }

    fun setXOffset(offset: Float) {
        xOffset = offset
        lastFrame = 0L
        invalidate()
    }

    fun setTextViewMarqueeEndListener(listener: Dispatcher) {
        marqueeEndListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = System.currentTimeMillis()
        // About 60 dp a second, but only once the owner has started the marquee.
        if (lastFrame != 0L && marqueeRunnable != null) {
            xOffset -= (now - lastFrame) * 0.06f * resources.displayMetrics.density
            if (xOffset < -paint.measureText(text)) xOffset = width.toFloat()
        }
        lastFrame = now
        val baseline = (height - paint.descent() - paint.ascent()) / 2
        canvas.drawText(text, xOffset, baseline, paint)
    }
}
