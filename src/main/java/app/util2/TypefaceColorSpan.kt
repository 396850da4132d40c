/*
 * Span that draws text in the given typeface with the COLOR_TD_SURFACE_TEXT_PRI color, looked up
 * on every draw; measuring applies only the typeface.
 */
package app.util2

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.galbefen.MainActivity

class TypefaceColorSpan(private val context: MainActivity, private val myTypeface: Typeface) : MetricAffectingSpan() {
    private val colorName ="COLOR_TD_SURFACE_TEXT_PRI"// Name of the color property

    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = myTypeface
        tp.color = Utils.getColorByName(context, colorName)
    }

    override fun updateMeasureState(tp: TextPaint) {
        tp.typeface = myTypeface
    }
}
