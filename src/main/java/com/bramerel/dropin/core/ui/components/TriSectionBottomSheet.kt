/*
 * Shows main content with a draggable sheet on top that snaps to one of three positions:
 * collapsed, half height or fully expanded. The composable turns the available height into three
 * top offsets. It adds swipe and nested-scroll handling to the sheet unless the state is locked,
 * then places the sheet at the state's current offset. The nested-scroll connection lets an inner
 * scrolling child move the sheet, and rememberSaveable keeps the state across recreation.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

val spec = SpringSpec<Float>(
    stiffness = 400f
)

@Composable
fun TriSectionBottomSheet(
    modifier: Modifier = Modifier,
    bottomSheetState: MyBottomSheetState,
    peekHeight: () -> Int,
    sheetContent: @Composable () -> Unit,
    content: @Composable () -> Unit
) {
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val fullHeight = constraints.maxHeight.toFloat()
        val density = LocalDensity.current
        val heightInt = peekHeight.invoke()
        // A negative peek height falls back to a sixth of the available height
        val icolapseHeight = if (heightInt < 0) {
            // For example, a 600.dp tall box gives a 100.dp peek.
            density.run { (maxHeight * (1.0f / 6)).roundToPx() }
        } else {
            // The peek height is read as dp and converted to pixels.
            density.run { heightInt.dp.roundToPx() }
        }
        // The half position leaves a third of the height visible, so 600.dp shows 200.dp.
        val ihalfHeight = density.run { (maxHeight * (2.0f / 6)).roundToPx() }
        // While locked, the sheet takes no gestures and stays at its current offset.
        val swipeModifier = if (bottomSheetState.lock) {
            Modifier
        } else {
            Modifier
                .nestedScroll(bottomSheetState.getPreUpPostDownNestedScrollConnection())
                .swipeable(
                    state = bottomSheetState,
                    anchors = mapOf(
                        (fullHeight - icolapseHeight) to TriSectionBottomSheetState.COLLAPSE,
                        (fullHeight - ihalfHeight) to TriSectionBottomSheetState.HALF,
                        0f to TriSectionBottomSheetState.EXPAND
                    ),
                    orientation = Orientation.Vertical,
                    thresholds = { _, _ ->
                        FractionalThreshold(0.5f)
                    }
                )
        }

        // The measure policy reads children by index, so the content must stay first and the sheet
        // second.
        Layout(
            content = {
                content()
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = swipeModifier
                ) {
                    sheetContent()
                }
            },
            measurePolicy = { measurables, constraints ->
                val placeables = measurables.first().measure(constraints)
                val sheetPlaceables = measurables[1].measure(constraints)
                layout(placeables.width, placeables.height) {
                    placeables.placeRelative(0, 0)
                    // Each anchor is the sheet's top edge measured from the top in pixels: 1800px
                    // tall with a 300px peek and 600px half gives 1500, 1200 and 0. A 0.5
                    // threshold means a drag must pass halfway between two anchors to settle on
                    // the next.
                    val roundToInt = bottomSheetState.offset.value.roundToInt()
                    // Negative offsets are clamped so the sheet's top never rises above the box.
                    val sheetY = if (roundToInt <= 0) 0 else roundToInt
                    sheetPlaceables.placeRelative(0, sheetY)
                }
            }
        )

    }
}


fun <T : Any> SwipeableState<T>.getPreUpPostDownNestedScrollConnection(): NestedScrollConnection {
    return object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val delta = available.toFloat()
            // Upward drags go to the sheet before the child scrolls, so the sheet expands first;
            // downward drags go to the child first.
            return if (delta < 0 && source == NestedScrollSource.Drag) {
                // performDrag returns the part it used, so the child gets only the remainder.
                performDrag(delta).toOffset()
            } else {
                Offset.Zero
            }
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            // Whatever the child leaves over, in either direction, moves the sheet; a list already
            // at its top collapses the sheet when dragged down.
            return if (source == NestedScrollSource.Drag) {
                performDrag(available.toFloat()).toOffset()
            } else {
                Offset.Zero
            }
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            val toFloat = Offset(available.x, available.y).toFloat()
            // An upward fling while the sheet is below fully expanded is used entirely by the
            // sheet, and the child gets no velocity.
            return if (toFloat < 0 && offset.value > 0f) {
                performFling(velocity = toFloat)
                available
            } else {
                Velocity.Zero
            }
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            // The leftover fling velocity settles the sheet on an anchor, and all of it is
            // reported as consumed.
            performFling(velocity = Offset(available.x, available.y).toFloat())
            return available
        }

        /**
         * Only the vertical axis is passed between the child and the sheet.
         */
        private fun Offset.toFloat(): Float = y

        private fun Float.toOffset(): Offset = Offset(0f, this)
    }
}

@Composable
fun rememberTriSectionBottomSheetState(
    initialValue: TriSectionBottomSheetState = TriSectionBottomSheetState.COLLAPSE
): MyBottomSheetState {
    return rememberSaveable(saver = MyBottomSheetState.Saver()) {
        MyBottomSheetState(initialValue)
    }
}
