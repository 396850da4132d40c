package com.galbefen

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A list view that does not scroll itself: it is as tall as all its rows, for use inside a scroll view. */
class NonScrollListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ListView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expanded = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expanded)
        layoutParams?.height = measuredHeight
    }
}
