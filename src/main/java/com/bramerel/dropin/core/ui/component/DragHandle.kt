/*
 * Draws a grab bar for a draggable sheet: a full-width Spacer of the given height whose background
 * is one rounded rectangle centered inside it.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DragHandle(
    modifier: Modifier = Modifier,
    height: Dp = 24.dp,
    barWidth: Dp = 32.dp,
    barHeight: Dp = 4.dp,
    color: Color = Color.Gray,
) {
    Spacer(
        modifier
            .drawBehind {
                // Dp values are converted inside the draw scope, which supplies the density.
                val barWidthPx = barWidth.toPx()
                // At density 1, a 360 by 24 px area gives topLeft (164, 10) and cornerRadius 2, so
                // the 4 px tall bar has fully round ends.
                val barHeightPx = barHeight.toPx()
                // Centered bar with fully rounded ends
                drawRoundRect(
                    color = color,
                    topLeft = Offset(size.width / 2 - barWidthPx / 2, size.height / 2 - barHeightPx / 2),
                    size = Size(barWidthPx, barHeightPx),
                    cornerRadius = CornerRadius(barHeightPx / 2)
                )
            }
            .fillMaxWidth()
            .height(height)
    )
}
