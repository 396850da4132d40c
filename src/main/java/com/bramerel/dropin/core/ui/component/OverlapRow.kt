/*
 * Lays out one or two children so that the second overlaps the right half of the first, with the
 * first centred vertically and drawn on top; a single child is shown at its own measured size.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

/**
 * 重叠行,最多2个child
 */
@Composable
fun OverlapRow(
    content: @Composable () -> Unit
) {
    Layout(content = content, measurePolicy = object : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>, constraints: Constraints
        ): MeasureResult {
            // Zero children or more than two fail here with an IllegalStateException that reports
            // the actual count.
            check(measurables.size in 1..2) {
                "This layout must content 1 or 2 children" + ",current:${measurables.size}"
            }
            return if (measurables.size == 1) {
                val placeable = measurables[0].measure(constraints)
                layout(placeable.width, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            } else {
                val firstPlaceable = measurables[0].measure(constraints)
                val secondPlaceable = measurables[1].measure(constraints)
                val layoutHeight = max(firstPlaceable.height, secondPlaceable.height)
                // Only half of the first child's width counts, so widths 40 and 30 give 20 + 30 =
                // 50; integer division drops an odd half pixel.
                val layoutWidth = (firstPlaceable.width / 2 + secondPlaceable.width)
                layout(layoutWidth, layoutHeight) {
                    // The second child is right-aligned (x = 50 - 30 = 20 in that example), so it
                    // starts at the first child's midpoint; it is placed before the first child,
                    // so the first draws over it.
                    secondPlaceable.placeRelative(layoutWidth - secondPlaceable.width, 0)
                    firstPlaceable.placeRelative(0, (layoutHeight - firstPlaceable.height) / 2)
                }
            }
        }
    })
}
