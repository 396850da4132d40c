/*
 * Sizes a step card to its content and draws a background behind it. The first child is the
 * content and the last is the background. The background is measured after the content so that its
 * minimum size can match the content's size.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

private object StepCardMeasurePolicy : MeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<Measurable>,
            constraints: Constraints
        ): MeasureResult {
            val contentPlaceable = measurables.first().measure(constraints)
            // The background is at least as large as the content
            val bgPlaceable = measurables.last().measure(
                Constraints(
                    minWidth = contentPlaceable.width,
                    minHeight = contentPlaceable.height
                )
            )
            // The card reports the content's size, and the background is placed first so the
            // content draws above it.
            return layout(contentPlaceable.width, contentPlaceable.height) {
                bgPlaceable.place(0, 0)
                contentPlaceable.place(0, 0)
            }
        }
    }
