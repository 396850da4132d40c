/*
 * Shows the screen for picking a location by placing a pin on the map, using the bottom sheet
 * state, the shared view model and the map controller from LocalDropInContext. On entry it calls
 * half() on the sheet, sets the shared pinState flag until the screen leaves, and shows a tips
 * popup for a few seconds. The confirm button passes the map controller and the onGetLocation
 * callback to the screen's own view model.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.component.CommonTextButton
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.viewmodel.SelectLocationOnMapViewModel
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
private fun HandlePinState(model: BramerelDropInViewModel) {
    // Keyed on the model, so pinState is true only while this screen is composed; onDispose clears
    // it when the screen leaves or a different model arrives.
    DisposableEffect(model) {
        model.pinState.value = true
        onDispose {
            model.pinState.value = false
        }
    }
}

@Composable
private fun HandleShowTips(onTipsChange: (Boolean) -> Unit) {
    // rememberUpdatedState lets the running timer call the newest lambda without restarting the
    // effect on recomposition.
    val latestOnTipsChange by rememberUpdatedState(onTipsChange)
    // Runs once per entry into composition: tips appear at 0.5 s and hide at 5.5 s; if the screen
    // leaves earlier the coroutine is cancelled and no further call happens.
    LaunchedEffect(Unit) {
        delay(500)
        latestOnTipsChange(true)
        delay(5000)
        latestOnTipsChange(false)
    }
}

@Composable
private fun HandleUI(state: MyBottomSheetState) {
    // Runs when the screen is first composed and again only if a different sheet state object is
    // passed.
    LaunchedEffect(state) {
        state.half()
    }
}

@Composable
fun SelectLocationOnMapScreen(
    onGetLocation: (DirectPoint) -> Unit,
    onBackPress: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so it survives
    // recomposition.
    val viewModel: SelectLocationOnMapViewModel = viewModel()
    val bottomSheetState = LocalDropInContext.current.bottomSheetState
    val bramerelDropInViewModel = LocalDropInContext.current.bramerelDropInViewModel
    val mapController = LocalDropInContext.current.mapController

    HandleUI(bottomSheetState)

    var showTips by remember { mutableStateOf(false) }
    // The timer writes into showTips, which decides whether Tips is composed.
    HandleShowTips { showTips = it }

    HandlePinState(bramerelDropInViewModel)

    SelectLocationOnMapMainContent(
        showTips,
        onClickButton = { viewModel.confirmLocation(mapController, onGetLocation) },
        onBackPress = onBackPress
    )

}

@Composable
private fun SelectLocationOnMapMainContent(
    showTips: Boolean,
    onClickButton: () -> Unit,
    onBackPress: () -> Unit
) {
    if (showTips) {
        Tips()
    }

    BottomSheetWrapper(
        backInterceptor = onBackPress
    ) {
        TitleBox(
            stringResource(id = R.string.pin_on_map),
            stringResource(id = R.string.pin_on_map_sub),
            bottomMargin = 10.dp,
            onLeftArrowPress = onBackPress
        )

        // Remembered inside the sheet content and never set back to true here, so confirm fires at
        // most once while this composition lives.
        var buttonEnable by remember { mutableStateOf(true) }
        CommonTextButton(
            modifier = Modifier.padding(
                horizontal = mainHorizontalPadding,
                vertical = 0.dp
            ),
            text = stringResource(id = R.string.confirm),
            isEnable = buttonEnable,
            click = {
                buttonEnable = false // 设置为不可点击，防止重复点击
                onClickButton()
            }
        )
    }
}

@Composable
private fun Tips() {
    // Read through .value inside calculatePosition, so the popup uses the offset at positioning
    // time; e.g. offset 1200 and popup height 100 give y = 1150, putting the popup's bottom 50 px
    // below the sheet's top. x is always 0, whatever the anchor or layout direction.
    val bottomSheetOffset = LocalDropInContext.current.bottomSheetState.offset
    val popupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize
        ): IntOffset {
            return IntOffset(
                x = 0,
                y = (bottomSheetOffset.value - popupContentSize.height + 50).roundToInt()
            )
        }
    }
    Popup(
        popupPositionProvider = popupPositionProvider,
        content = {
        }
    )
}
