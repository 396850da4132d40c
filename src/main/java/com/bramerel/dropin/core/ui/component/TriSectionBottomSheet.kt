/*
 * Lays out a body, a shadow layer and a draggable sheet that rests at one of three heights, and
 * moves the sheet by vertical drags and by scrolls and flings passed up from its content. The
 * composable turns its own max height and the peek height into pixel anchors, attaches them
 * through swipeable to the given state, and places the sheet at that state's current offset. The
 * nested scroll connection gives the sheet upward scrolls before its content, and leftover scrolls
 * and flings after it, so an inner list and the sheet share one gesture. While the state is
 * locked, no drags or nested scrolls reach it from here. rememberTriSectionBottomSheetState builds
 * the state and restores it after recreation.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.swipeable

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

import kotlin.math.roundToInt

import androidx.compose.runtime.saveable.rememberSaveable

import androidx.compose.animation.core.SpringSpec

import androidx.compose.foundation.gestures.Orientation

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

val bottomSheetAnimationSpec = SpringSpec<Float>(stiffness = 400f)

@ExperimentalMaterialApi
@Composable
fun TriSectionBottomSheet(
    modifier: Modifier = Modifier,
    bottomSheetState: MyBottomSheetState,
    peekHeight: () -> Int,
    // 阴影中心y和底部弹窗top的差值
    sheetShadowOffset: () -> Int = { 0 },
    sheetContent: @Composable () -> Unit,
    sheetShadowContent: @Composable () -> Unit = {},
    // body content
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxWidth(),
    ) {

        val swipeableModifier: Modifier
        val modifierOf = Modifier
        // Anchors are top offsets in pixels within this box. With a 1200px max height and the
        // default peek: COLLAPSE sits at 1200 - 200 = 1000, HALF at 1200 - 400 = 800, and EXPAND
        // at 0.
        val sheetHeight = constraints.maxHeight.toFloat()
        val halfAnchor: Int
        var collapsedHeight: Int
        with(LocalDensity.current) {
            val actualPeekHeight = peekHeight.invoke()
            // A negative peek height selects the default of one sixth of the max height; any other
            // value is taken as dp and converted to pixels.
            collapsedHeight =
                if (actualPeekHeight < 0) {
                    (maxHeight * 0.16666667f).roundToPx()
                } else actualPeekHeight.dp.roundToPx()
        }
        halfAnchor = with(LocalDensity.current) { (maxHeight * 0.33333334f).roundToPx() }

        // 锁定时不处理拖动和嵌套滚动
        if (bottomSheetState.lock) {
            // Status bar padding is kept even when locked, so the sheet content's inset does not
            // change when the lock toggles.
            swipeableModifier = modifierOf.statusBarsPadding()
        } else {
            // The nested scroll modifier sits outside swipeable, so scrolls from the sheet content
            // reach the connection, which drives this same state.
            swipeableModifier = modifierOf.statusBarsPadding()
                .nestedScroll(bottomSheetState.getPreUpPostDownNestedScrollConnection())
                .swipeable(
                    state = bottomSheetState,
                    anchors = mapOf(
                        sheetHeight - collapsedHeight to TriSectionBottomSheetState.COLLAPSE,
                        sheetHeight - halfAnchor to TriSectionBottomSheetState.HALF,
                        0f to TriSectionBottomSheetState.EXPAND
                    ),
                    orientation = Orientation.Vertical,
                    thresholds = { _, _ -> FractionalThreshold(0.5f) }
                )
        }

        Layout(
            modifier = Modifier,
            content = {
                content()
                Box(Modifier.statusBarsPadding()) {
                    sheetShadowContent()
                }
                Box(swipeableModifier) {
                    sheetContent()
                }
            }
        ) { measurables, constraints ->
            val contentSize = measurables.first().measure(constraints)
            // The indexes follow the emit order in content: body, then shadow, then sheet.
            // Reordering those children breaks this lookup.
            val shadowSize = measurables[1].measure(constraints)
            val sheetSize = measurables[2].measure(constraints)
            // The whole layout takes the body's size; the shadow and sheet are placed over it.
            layout(contentSize.width, contentSize.height) {
                contentSize.place(0, 0)
                // 展开时offset = 0, 此时bottomSheet的top和content的top一致, offset才是bottomSheet的top
                val bottomSheetOffsetY = bottomSheetState.offset.value.roundToInt().coerceAtLeast(0)
                // Only while the shadow is PEEKING does it track the sheet, shifted up by
                // sheetShadowOffset; in any other state it is placed at the top.
                val shadowOffset = if (bottomSheetState.shadowState.state.value == SheetShadowState.State.PEEKING)
                    bottomSheetOffsetY - sheetShadowOffset()
                else 0

                shadowSize.place(0, shadowOffset)
                sheetSize.place(0, bottomSheetOffsetY)
            }
        }
    }
}

@ExperimentalMaterialApi
fun <T : Any> SwipeableState<T>.getPreUpPostDownNestedScrollConnection(): NestedScrollConnection {
    return object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val delta = available.toFloat()
            // Only upward (negative) drags from NestedScrollSource.UserInput go to the sheet first, so
            // it expands before the inner content scrolls.
            return if (delta < 0 && source == NestedScrollSource.UserInput) {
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
            // Scroll the content left unused, in either direction, moves the sheet. For example,
            // pulling down on an inner list already at its top collapses the sheet.
            return if (source == NestedScrollSource.UserInput) {
                performDrag(available.toFloat()).toOffset()
            } else Offset.Zero
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            val toFloat = Offset(available.x, available.y).toFloat()
            // An upward fling while the sheet is not fully expanded (offset above 0) settles the
            // sheet. All of the velocity is reported consumed, so the content does not fling too.
            return if (toFloat < 0 && offset.value > 0f) {
                performFling(velocity = toFloat)
                available
            } else {
                Velocity.Zero
            }
        }

        override suspend fun onPostFling(
            consumed: Velocity,
            available: Velocity
        ): Velocity {
            // Any velocity left after the content's fling settles the sheet toward an anchor, and
            // all of it is reported consumed.
            performFling(velocity = Offset(available.x, available.y).toFloat())
            return available
        }

        private fun Float.toOffset(): Offset = Offset(0f, this)

        /**
         * Only the vertical axis is used; x is dropped both ways.
         */
        private fun Offset.toFloat(): Float = this.y
    }
}

@ExperimentalMaterialApi
@Composable
fun rememberTriSectionBottomSheetState(
    initialValue: TriSectionBottomSheetState = TriSectionBottomSheetState.COLLAPSE,
): MyBottomSheetState {
    // The Saver lets the sheet state be restored after configuration change or process recreation;
    // initialValue applies only when nothing was saved.
    return rememberSaveable(
        saver = MyBottomSheetState.Saver()
    ) {
        MyBottomSheetState(initialValue)
    }
}
