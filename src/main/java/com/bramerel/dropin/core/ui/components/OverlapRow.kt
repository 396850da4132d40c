/*
 * Lays out one or two children in a row. The second child's left edge sits at the first child's
 * horizontal midpoint, so the two share that span. The layout is as tall as the taller child, and
 * the first child is centred vertically within it.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

@Composable
fun OverlapRow(content: @Composable () -> Unit) {
    Layout(content = content, measurePolicy = object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints
        ): MeasureResult {
            // Any other child count throws IllegalStateException during measurement.
            check(measurables.size in 1..2) {
                "This layout must content 1 or 2 children,current:${measurables.size}"
            }
            // A single child is measured with the incoming constraints and placed at the origin,
            // and the layout takes that child's size.
            if (measurables.size == 1) {
                val p = measurables[0].measure(constraints)
                return layout(p.width, p.height) {
                    p.place(0, 0)
                }
            }
            val pFirst = measurables[0].measure(constraints)
            val pSecond = measurables[1].measure(constraints)
            val height = max(pFirst.height, pSecond.height)
            // The first child overlaps half of its width under the second child
            val width = pFirst.width / 2 + pSecond.width
            return layout(width, height) {
                // With heights 20 and 30, the second child goes at the top and the first at y = 5.
                // With widths 40 and 60, the second starts at x = 20.
                pSecond.place(width - pSecond.width, 0)
                pFirst.place(0, (height - pFirst.height) / 2)
            }
        }
    })
}
