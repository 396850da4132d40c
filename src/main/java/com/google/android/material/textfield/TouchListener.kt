package com.google.android.material.textfield

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import app.ui4.ExpandViewController
import app.ui4.RouteSearchItemBinder
import com.galbefen.Main

/**
 * Touch listener whose behaviour is chosen by kind: 1 and 2 drag an expandable panel between its
 * heights, 3 pages a route step header by swiping, 7 keeps a notice WebView from being pinched,
 * and 8 keeps a WebView's scroll from being taken over by the views around it.
 */
class TouchListener(@JvmField val kind: Int, @JvmField val target: Any?) : View.OnTouchListener {
    private var downX = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = when (kind) {
        1, 2 -> drag(target as ExpandViewController, event)
        3 -> {
            val binder = target as RouteSearchItemBinder
            val threshold = 50 * v.resources.displayMetrics.density
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downX = event.x
                MotionEvent.ACTION_UP -> {
                    val dx = event.x - downX
                    // A swipe to the right steps back, to the left steps on; the ends have no step.
                    if (dx > threshold && binder.index > 0) binder.leftListener.onClick(v)
                    else if (dx < -threshold && binder.index < binder.count - 1) binder.rightListener.onClick(v)
                }
            }
            true
        }
        7 -> event.pointerCount > 1
        8 -> {
            v.parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP &&
                event.actionMasked != MotionEvent.ACTION_CANCEL)
            false
        }
        else -> false
    }

    /** Follows the finger, then settles on the nearest of the collapsed, partial and expanded states. */
    private fun drag(c: ExpandViewController, event: MotionEvent): Boolean {
        if (!c.isDraggable || c.isAnimating) return false
        val panel = c.mainLayout.expandViewLinearExpandView
        val now = System.currentTimeMillis()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                c.touchDownY = event.rawY
                c.lastTouchY = event.rawY
                c.touchDownTime = now
                c.lastTouchTime = now
                c.touchDownHeight = panel.height
                c.touchDownState = c.currentState
                c.currentHeight = panel.height
                c.isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = c.touchDownY - event.rawY
                if (!c.isDragging && Math.abs(dy) > 10 * c.density) c.isDragging = true
                if (c.isDragging) {
                    val height = (c.touchDownHeight + dy).toInt()
                        .coerceIn(c.targetCollapsedParams.height, Main.screenHeight)
                    panel.layoutParams = LinearLayout.LayoutParams(-1, height)
                    c.currentHeight = height
                    c.lastTouchY = event.rawY
                    c.lastTouchTime = now
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!c.isDragging) {
                    // A tap opens the partial panel fully, and any other state back to partial.
                    if (event.actionMasked == MotionEvent.ACTION_UP) c.setExpandState(if (c.currentState == 1) 2 else 1)
                    return true
                }
                c.isDragging = false
                val collapsed = c.targetCollapsedParams.height
                val partial = c.partialParams.height
                val expanded = if (c.expandedParams.height > 0) c.expandedParams.height else Main.screenHeight
                val state = when {
                    c.currentHeight < (collapsed + partial) / 2 -> 0
                    c.currentHeight < (partial + expanded) / 2 -> 1
                    else -> 2
                }
                c.setExpandState(state)
            }
        }
        return true
    }
}
