package com.galbefen

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * A text view that shrinks its text, down to minTextSize pixels, until it fits its size. The size
 * set through setTextSize is the largest it uses.
 */
class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {

    private var maxTextSize = textSize
    var minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)
    private var resizing = false

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        if (!resizing) {
            maxTextSize = textSize
            requestLayout()
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        resizeText(right - left - compoundPaddingLeft - compoundPaddingRight,
            bottom - top - compoundPaddingTop - compoundPaddingBottom)
    }

    private fun resizeText(width: Int, height: Int) {
        val content = text
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return
        val paint = android.text.TextPaint(paint)
        var size = maxTextSize
        while (true) {
            paint.textSize = size
            val layout = StaticLayout.Builder.obtain(content, 0, content.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .build()
            if (layout.height <= height || size <= minTextSize) break
            size = maxOf(minTextSize, size - 1f)
        }
        if (size != textSize) {
            resizing = true
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            resizing = false
        }
    }
}
