package com.bramerel.dropin.core.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.SharePopup
import com.bramerel.dropin.core.ui.component.ShareType
import com.bramerel.dropin.core.ui.component.SheetShadowState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheet
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.component.rememberTriSectionBottomSheetState
import com.bramerel.dropin.core.ui.map.BramerelMap
import com.bramerel.dropin.core.ui.route.BramerelDropInNavi
import com.bramerel.dropin.core.ui.route.getNaviController
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.event.EventListScreen
import com.bramerel.dropin.core.ui.screen.selector.FloorSelectorScreen
import com.bramerel.dropin.core.ui.theme.BramerelDropInSDKTheme
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.setLocale
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
internal fun HandleCopyright(config: DIConfig.CopyrightConfig, bottomSheetState: MyBottomSheetState, shadowPeekHeight: () -> Float) {
    // Starts visible, so the image shows on the first frame until the effect below has run once.
    val showCopyright = remember {
        mutableStateOf(true)
    }
    // Hide the copyright image while the sheet or its shadow is expanded
    LaunchedEffect(key1 = bottomSheetState.targetValue, key2 = bottomSheetState.shadowState.state.value) {
        // Re-runs whenever either key changes. It keys on the sheet's targetValue, so it reacts to
        // where the sheet is heading rather than waiting for it to settle.
        showCopyright.value =
            bottomSheetState.targetValue != TriSectionBottomSheetState.EXPAND && bottomSheetState.shadowState.state.value != SheetShadowState.State.EXPAND
    }
    // Converted once per composition, because the offset lambda below works in whole pixels.
    val popupContentSize = with(LocalDensity.current) {
        config.imageHeight.dp.roundToPx()
    }
    AnimatedVisibility(visible = showCopyright.value) {
        Image(
            painter = painterResource(id = config.imageRes),
            contentDescription = "",
            modifier = Modifier.padding(start = 16.dp)
                .size(config.imageWidth.dp, config.imageHeight.dp)
                .offset {
                    // A negative shadow peek height is clamped to zero, so the image is never
                    // pushed below its resting spot.
                    val deltaHeight = max(shadowPeekHeight(), 0f)
                    // Compose calls the offset lambda during placement, so shadow height changes
                    // move the image without recomposing it.
                    IntOffset(0, -(popupContentSize + deltaHeight).roundToInt())
                },
            alpha = config.alpha
        )
    }
}

/**
 * Takes a DIConfig (defaults used when omitted) and a callback that receives each navigation
 * controller reported by the navigation host.
 */
@Composable
fun BramerelUIScreen(diConfig: DIConfig = DIConfig(), onNaviControllerReady: ((INaviController) -> Unit)) {
    // Runs on every recomposition, so locale and config are applied before any child reads them.
    setLocale(LocalContext.current, diConfig.language)
    DropInUISDKImpl.setConfig(diConfig)
    LaunchedEffect(Unit) {
        // Reset the init entrance once when first composed
        eventDispatcher.setInitEntranceNull()
    }
    val viewModel: BramerelDropInViewModel = viewModel()
    val uiState = TopLevelUIState(rememberTriSectionBottomSheetState())
    // Stays null until the map finishes initialising. Sheet content, the floor selector and
    // current-location sharing all read it.
    val mapController = remember { mutableStateOf<IMapController?>(null) }
    val navHostController = rememberNavController()
    // Declared as a var so the callback below can replace it. The building-click lambda reads it
    // at click time. It is recomputed from getNaviController on each recomposition.
    var iNaviController = getNaviController(navHostController, viewModel)

    // The sheet wraps the map. Peek height and shadow offset are passed as lambdas, so the sheet
    // reads the current values itself.
    BramerelDropInSDKTheme(colors = diConfig.colors, textStyles = diConfig.textStyles, shapes = diConfig.shapes) {
        TriSectionBottomSheet(
            bottomSheetState = uiState.bottomSheetState,
            peekHeight = { DropInUISDKImpl.bottomSheetPeekHeight.value },
            sheetShadowOffset = { uiState.shadowPeekHeight.value.roundToInt() },
            sheetContent = {
                mapController.value?.also {
                    Box {
                        BramerelDropInNavi(
                            uiState.bottomSheetState,
                            it,
                            viewModel,
                            navHostController,
                            iNaviController
                        ) {
                            // Reassigned so the floor selector's building click navigates with the
                            // controller reported by BramerelDropInNavi rather than the initial one.
                            iNaviController = it
                            // Forwards every reported controller to the SDK caller, not just the
                            // first one.
                            onNaviControllerReady(it)
                        }
                        // Shadow peek height is passed as a lambda, so it is read inside the
                        // offset lambda.
                        HandleCopyright(diConfig.copyRightConfig, uiState.bottomSheetState) {
                            uiState.shadowPeekHeight.value
                        }
                    }
                }
            },
            sheetShadowContent = {
                EventListScreen(
                    viewModel = viewModel,
                    bottomSheetState = uiState.bottomSheetState,
                    shadowPeekHeight = uiState.shadowPeekHeight,
                    navController = navHostController,
                    mapController = mapController.value
                ) {
                    // Taps on an event in the shadow list are forwarded to eventDispatcher's
                    // event-click handler.
                    eventDispatcher.dispatchOnEventClick(it)
                }
            },
            content = {
                BramerelMap(
                    showPin = viewModel.pinState.value,
                    diConfig = diConfig,
                    onFloorSelectorClick = {
                        uiState.showFloorSelector = true
                    },
                    onInitDone = {
                        mapController.value = it
                    },
                    searchType = viewModel.searchType,
                    bottomSheetState = uiState.bottomSheetState,
                    isMovingCameraForFollowMode = viewModel.isMovingCameraForFollowMode,
                    navigationCardHeight = viewModel.navigationCardCurrentHeight
                )
            }
        )
    }

    // Emitted after the sheet, using the same theme values, for the floor selector overlay and the
    // share popup.
    BramerelDropInSDKTheme(colors = diConfig.colors, textStyles = diConfig.textStyles, shapes = diConfig.shapes) {
        // Set by the map's floor selector button. It is cleared by the dismiss callback below.
        if (uiState.showFloorSelector) {
            FloorSelectorScreen(
                mapController = mapController.value,
                viewModel = viewModel,
                onBuildingClick = {
                    iNaviController.navigateTo(BuildingDetailRoute(it))
                }
            ) {
                uiState.showFloorSelector = false
            }
        }
        // shareState is a pair: first is whether the popup shows, second carries the share type
        // and its info.
        SharePopup(isShow = viewModel.shareState.value.first,
            shareState = viewModel.shareState.value.second,
            onClosePopup = {
                viewModel.cancelShare()
            },
            onShareCurLocation = {
                mapController.value?.currentLocation?.also { location ->
                    location.value?.also {
                        // Takes coordinates, building and optional floor id from the current
                        // location. The fourth argument is always null.
                        val cur = ShareLocationInfo(it.latitude, it.longitude, it.building, null, it.floorInfo?.id)
                        // The share type picks the dispatcher method. Types not listed dispatch
                        // nothing.
                        when (viewModel.shareState.value.second.type) {
                            ShareType.Building -> eventDispatcher.dispatchBuildingOnShare(cur)
                            ShareType.Venue -> eventDispatcher.dispatchVenueOnShare(cur)
                            ShareType.POI -> eventDispatcher.dispatchPoiOnShare(cur)
                            ShareType.Event -> eventDispatcher.dispatchEventOnShare(cur)
                            else -> {}
                        }
                    }
                }
                viewModel.cancelShare()
            }, onShareData = {
                val info = viewModel.shareState.value.second.info
                when (viewModel.shareState.value.second.type) {
                    // Each cast expects the info to match its share type. A mismatch throws
                    // ClassCastException before cancelShare runs.
                    ShareType.Building -> eventDispatcher.dispatchBuildingOnShare(info as BuildingInfo)
                    ShareType.Venue -> eventDispatcher.dispatchVenueOnShare(info as VenueInfo)
                    ShareType.POI -> eventDispatcher.dispatchPoiOnShare(info as PoiInfo)
                    ShareType.Event -> eventDispatcher.dispatchEventOnShare(info as EventInfo)
                    else -> {}
                }
                viewModel.cancelShare()
            })
    }
}
