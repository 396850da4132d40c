/*
 * Renders the step card shown while a route is being followed and keeps it in step with a
 * RouteStartViewModel, the shared map controller and the bottom sheet taken from
 * LocalDropInContext. RouteStartScreen collects the view model's state and event flows and the
 * map's follow mode. It hands them to effect-only composables: PresetUI expands and locks the
 * sheet, HandleRoute draws the route and calls setup, HandleRouteFinish reports completion on
 * disposal, and HandleCard moves the pager and camera with the user's progress.
 * RouteStartMainContent then draws the back button and StepCard, which holds the step pager, side
 * arrows and a dot indicator. Swiping and automatic scrolling both move through the same
 * state.stepList, because the pager's page count is read from it.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package com.bramerel.dropin.core.ui.screen.navigation

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.bramerel.dropin.R
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.ui.component.CommonTextButton
import com.bramerel.dropin.core.ui.component.LeftArrowButton
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.PreviewBox
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.floorSelectorMargin
import com.bramerel.dropin.core.ui.navigatingCardMinHeight
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.theme.Grey_4
import com.bramerel.dropin.core.ui.theme.Grey_5
import com.bramerel.dropin.core.viewmodel.RouteStartUIState
import com.bramerel.dropin.core.viewmodel.RouteStartViewModel
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import kotlin.math.absoluteValue

private const val TAG = "RouteStartScreen"

/**
 * Elevation shared by the back button's shadow, the card's background Surface and the card
 * preview, so all three cast the same shadow.
 */
private val allShadowDp = 4.dp

@Composable
fun RouteStartScreen(
    navigationThings: NavigationThings,
    onReturn: () -> Unit,
    onFinishNavigation: () -> Unit
) {

    // Resolved through Koin for the current ViewModelStoreOwner, so the same instance survives
    // recomposition.
    val viewModel: RouteStartViewModel = koinViewModel()

    // Both flows are collected only while the lifecycle is at least STARTED. event.isLoading is
    // later passed as HandleCard's isPresetting.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val event by viewModel.event.collectAsStateWithLifecycle()

    // Both objects come from the composition local, so this screen shares the same sheet and map
    // with the rest of the UI.
    val bottomSheetState = LocalDropInContext.current.bottomSheetState
    val mapController = LocalDropInContext.current.mapController
    val followUserMode by mapController.currentFollowUserMode.collectAsStateWithLifecycle()

    // The page count is read through a lambda, so the pager follows the latest stepList size
    // without being recreated. An empty list gives zero pages.
    val pagerState = rememberPagerState(pageCount = { state.stepList.size })

    // rememberUpdatedState makes every read see the lambda from the latest composition.
    // endNavigation runs before the caller's callback so the view model is told first.
    val onReturnWrapper by rememberUpdatedState {
        viewModel.endNavigation()
        onReturn()
    }
    val onFinishWrapper by rememberUpdatedState {
        viewModel.endNavigation()
        onFinishNavigation()
    }

    // System back takes the same path as the on-screen back button, so endNavigation runs either
    // way.
    BackHandler(enabled = true, onBack = onReturnWrapper)

    PresetUI(
        bottomSheetState = bottomSheetState,
        mapController = mapController,
        presetDone = {
            viewModel.presetUIDone()
        }
    )

    HandleRoute(navigationThings, mapController, viewModel)
    HandleRouteFinish(navigationThings = navigationThings, stateFlow = viewModel.state)

    HandleCard(
        isPresetting = event.isLoading,
        state = state,
        followUserMode = followUserMode,
        pagerState = pagerState,
        mapController = mapController,
        viewModel = viewModel
    )
    // main layout
    RouteStartMainContent(
        stepList = state.stepList,
        doneIndex = state.doneIndex,
        userIndex = state.userIndex,
        currentMode = mapController.currentFollowUserMode.collectAsStateWithLifecycle().value,
        pagerState = pagerState,
        isComplete = state.isComplete,
        mapController = mapController,
        onHeightChanged = { navigationThings.navigationCardCurrentHeight.value = it },
        onReturn = onReturnWrapper,
        onFinishNavigation = onFinishWrapper
    )
}

/**
 * Prepares the map and sheet on entry. The sheet is locked only while it sits in EXPAND, and
 * presetDone is reported after each change of the sheet's value.
 */
@Composable
private fun PresetUI(
    bottomSheetState: MyBottomSheetState, mapController: IMapController,
    presetDone: (() -> Unit)? = null,
) {
    // Keyed on Unit, so it runs once per entry into the composition, not on recomposition.
    LaunchedEffect(Unit) {
        // 8: follow the user's location
        mapController.setFollowUserMode(8)
        bottomSheetState.expand()
    }
    val bottomSheetCurrentValue = bottomSheetState.currentValue
    // Keyed on the sheet value read during composition. On each change the previous onDispose
    // (unlock) runs before the new body, so the sheet is unlocked and then locked again only if
    // the new value is EXPAND.
    DisposableEffect(bottomSheetCurrentValue) {
        if (bottomSheetState.currentValue == TriSectionBottomSheetState.EXPAND) {
            bottomSheetState.lock()
        }

        // Invoked on the first composition and on every later change of the sheet value, whether
        // or not the sheet ended up expanded.
        presetDone?.invoke()

        onDispose {
            bottomSheetState.unlock()
        }
    }
}

/**
 * Draws the current route and configures the view model for it. The effect restarts whenever
 * currentRoute changes: the old route is removed, then the new one is drawn and passed to setup.
 */
@Composable
private fun HandleRoute(
    navigationThings: NavigationThings,
    mapController: IMapController,
    viewModel: RouteStartViewModel
) {
    val scope = rememberCoroutineScope()
    // With a null route nothing is drawn or set up, but onDispose still calls removeRoute when the
    // key changes or the screen leaves.
    DisposableEffect(navigationThings.currentRoute) {
        navigationThings.currentRoute?.let { currentRoute ->
            scope.launch {
                // Drawing runs in a coroutine tied to this composition, so setup below is called
                // without waiting for the drawing to finish.
                mapController.drawRoute(currentRoute)
            }
            val goal = navigationThings.desPoint?.name ?: "unknown"
            // A null waypoint is named after the marked current location as "lat,lon", or
            // "unknown" if that is also null. For example, [null, A] with a marked location of
            // 25.0, 121.5 gives ["25.0,121.5", A's name].
            val waypoints = navigationThings.wayPoints.map { point ->
                point?.name ?: navigationThings.markedCurrentLocation?.let { location ->
                    "${location.lat},${location.lon}"
                } ?: "unknown"
            }
            viewModel.setup(mapController, currentRoute, goal, waypoints)
        }
        onDispose {
            mapController.removeRoute()
        }
    }
}

/**
 * Reports whether the route was completed when the screen leaves the composition, using the last
 * state seen from the flow.
 */
@Composable
private fun HandleRouteFinish(navigationThings: NavigationThings, stateFlow: Flow<RouteStartUIState>) {

    // A plain local, not remembered: both Unit-keyed effects below keep their lambdas from the
    // first composition, so they share that first instance of the variable. Copies made by later
    // recompositions are never read.
    var state: RouteStartUIState? = null

    LaunchedEffect(Unit) {
        stateFlow.collectLatest {
            state = it
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // If no state was collected before disposal, the route is reported as not complete.
            navigationThings.finishNavigation(state?.isComplete ?: false)
        }
    }

}

/**
 * Links the pager, follow mode and camera. Each effect reads isPresetting and state from the
 * composition that launched it, since neither is among its keys.
 */
@Composable
private fun HandleCard(
    isPresetting: Boolean,
    state: RouteStartUIState,
    followUserMode: Int,
    pagerState: PagerState,
    mapController: IMapController,
    viewModel: RouteStartViewModel
) {
    LaunchedEffect(state.userIndex, followUserMode) {
        // 8: following the user's location
        if (followUserMode == 8) {
            // When following, the card jumps to the user's step. The resulting settledPage change
            // then triggers the next effect, which finds page equal to userIndex and only
            // forecasts.
            pagerState.animateScrollToPage(state.userIndex)
        }
    }
    // Runs when a swipe or scroll settles. For example, with the user on step 3 and a swipe to
    // page 5: following stops, the camera focuses on the route unless presetting, and
    // forecastActualInstructionIndex(5) is called.
    LaunchedEffect(pagerState.settledPage) {
        // Once the route is complete, the pager no longer drives the camera or the forecast.
        if (state.isComplete) return@LaunchedEffect
        if (pagerState.settledPage != state.userIndex) {
            // 0: stop following the user
            mapController.setFollowUserMode(0)
            if (!isPresetting) {
                mapController.focusOnRoute(state.instructionIndex, state.currentStep?.floorId)
            }
        }
        viewModel.forecastActualInstructionIndex(pagerState.settledPage)
    }
    // Refocuses the camera on the route each time instructionIndex changes, unless a preset is
    // loading or the camera is following the user.
    LaunchedEffect(state.instructionIndex) {
        if (!isPresetting &&
            followUserMode != 8
        ) {
            mapController.focusOnRoute(state.instructionIndex, state.currentStep?.floorId)
        }
    }
}

/**
 * Full-screen overlay with a transparent background, so the map stays visible around the back
 * button and the bottom-aligned step card.
 */
@Composable
private fun RouteStartMainContent(
    stepList: List<RouteStartUIState.Step>,
    doneIndex: Int,
    userIndex: Int,
    currentMode: Int,
    pagerState: PagerState,
    isComplete: Boolean,
    mapController: IMapController,
    onHeightChanged: (height: Int) -> Unit,
    onReturn: () -> Unit,
    onFinishNavigation: () -> Unit
) {
    val modifier = Modifier
        .fillMaxSize()
        .background(Color.Transparent)
        .padding(floorSelectorMargin)
        .systemBarsPadding()

    Box(modifier = modifier) {
        // The IconButton and the inner LeftArrowButton both call onReturn, so a tap on either ends
        // navigation the same way.
        IconButton(
            onClick = onReturn,
            modifier = Modifier
                .padding(14.dp)
                .size(40.dp)
                .shadow(allShadowDp, CircleShape)
                .background(DropInTheme.colors.backgroundColor)
        ) {
            LeftArrowButton(DropInTheme.colors.subTitleTextColor, onReturn)
        }

        StepCard(
            stepList = stepList,
            pagerState = pagerState,
            doneIndex = doneIndex,
            userIndex = userIndex,
            needToShowFollowModeShortcut = currentMode != 8,
            isComplete = isComplete,
            onHeightChanged = onHeightChanged,
            onFollowModeClick = {
                mapController.setFollowUserMode(8)
            },
            onEndRoute = onFinishNavigation
        )
    }
}

/**
 * Bottom-aligned card that stacks the optional recenter shortcut above the step content and the
 * indicator dots.
 */
@Composable
internal fun BoxScope.StepCard(
    stepList: List<RouteStartUIState.Step>,
    pagerState: PagerState,
    doneIndex: Int,
    userIndex: Int,
    needToShowFollowModeShortcut: Boolean,
    isComplete: Boolean,
    onHeightChanged: (height: Int) -> Unit,
    onFollowModeClick: () -> Unit,
    onEndRoute: () -> Unit,
) {
    // The permission is checked on every composition, so the shortcut appears once fine location
    // is granted and this card recomposes.
    val hasLocationPermission = LocalContext.current
        .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (needToShowFollowModeShortcut && hasLocationPermission) {
            FollowModeShortcut(
                modifier = Modifier.padding(bottom = 16.dp), onClick = onFollowModeClick
            )
        }

        // The card background takes the size of the card content and is drawn beneath it
        Layout(
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 10.dp, top = 15.dp, end = 10.dp, bottom = 8.dp)
                        .onSizeChanged { onHeightChanged(it.height) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        val arrowSize = 15.dp
                        // The left arrow appears only when there is more than one step, the route
                        // is not complete and the pager is not on the first page. Otherwise a
                        // spacer of the same width keeps the pager centred. With 4 steps: page 0
                        // shows a spacer on the left and an arrow on the right; page 3 shows the
                        // reverse.
                        if (stepList.size != 1 && !isComplete && pagerState.currentPage != 0) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(arrowSize)
                                    .rotate(180f)
                                    .align(Alignment.CenterVertically),
                                tint = DropInTheme.colors.titleTextColor
                            )
                        } else {
                            Spacer(modifier = Modifier.width(arrowSize))
                        }

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                        ) {
                            StepPager(stepList, pagerState, isComplete, onEndRoute)
                        }

                        if (stepList.size != 1 && !isComplete && pagerState.currentPage != stepList.size - 1) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(arrowSize)
                                    .align(Alignment.CenterVertically),
                                tint = DropInTheme.colors.titleTextColor
                            )
                        } else {
                            Spacer(modifier = Modifier.width(arrowSize))
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))

                    if (!isComplete) {
                        // Positions of the steps flagged as waypoints, in list order. If steps 2
                        // and 5 are flagged, the list is [2, 5], and the indicator labels them 1
                        // and 2.
                        val wayPointIndexes = stepList
                            .mapIndexed { index, step -> index to step }
                            .filter { it.second.isWaypoint }
                            .map { it.first }
                        StepIndicator(
                            pagerState = pagerState,
                            pageCount = stepList.size,
                            doneIndex = doneIndex,
                            userIndex = userIndex,
                            wayPointIndexes = wayPointIndexes
                        )
                    }
                }

                Surface(
                    color = DropInTheme.colors.backgroundColor,
                    shape = DropInTheme.shapes.searchBarShape,
                    elevation = allShadowDp
                ) {}
            }
        ) { measurables, constraints ->
            val contentPlaceable = measurables[0].measure(constraints)
            // The measurables follow the order they are declared in content: [0] is the content
            // Column and [1] the Surface. Reordering them would swap which one sizes the other.
            val backgroundPlaceable = measurables[1].measure(
                Constraints.fixed(contentPlaceable.width, contentPlaceable.height)
            )
            // The card's size is exactly the content's measured size, and the background is forced
            // to match through fixed constraints.
            layout(contentPlaceable.width, contentPlaceable.height) {
                backgroundPlaceable.place(0, 0)
                contentPlaceable.place(0, 0)
            }
        }
    }
}

@Composable
private fun StepPager(
    stepList: List<RouteStartUIState.Step>,
    pagerState: PagerState,
    isComplete: Boolean,
    onEndRoute: () -> Unit
) {
    // When complete, only the last step is shown, so stepList must be non-empty here, because
    // last() throws on an empty list.
    if (isComplete) {
        ArrivedStepItem(stepList.last(), onEndRoute)
    } else {
        HorizontalPager(
            modifier = Modifier.fillMaxWidth(),
            state = pagerState,
        ) {
            val related = stepList[it]
            // Coordinates replace the building name only on the final page, and only when its
            // description equals the localized selected_location text exactly.
            val needLatLng = it == stepList.lastIndex && related.description == stringResource(
                R.string.selected_location
            )
            RegularStepItem(related, needLatLng)
        }
    }
}

@Composable
private fun ArrivedStepItem(step: RouteStartUIState.Step, onEndRoute: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The composition is null until the raw resource loads; the animation loops forever once
        // it is available.
        val composition by rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.star))
        val progress by animateLottieCompositionAsState(
            composition = composition,
            iterations = LottieConstants.IterateForever,
        )
        LottieAnimation(
            composition = composition,
            progress = progress,
            modifier = Modifier.offset(y = (-32).dp),
        )

        Column(
            modifier = Modifier.offset(y = (-20).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = step.desName,
                style = DropInTheme.textStyles.body(DropInTextStyles.Weight.Bold),
                color = DropInTheme.colors.titleTextColor
            )

            Spacer(modifier = Modifier.height(2.dp))

            Text(
                text = step.buildingName,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.subTitleTextColor
            )
        }

        CommonTextButton(
            text = stringResource(R.string.route_end_navigation),
            click = onEndRoute
        )
    }
}

@Composable
private fun RegularStepItem(step: RouteStartUIState.Step, needShowLatLng: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = navigatingCardMinHeight)
    ) {
        Spacer(modifier = Modifier.width(5.dp))

        Icon(
            painter = painterResource(id = step.iconRes),
            contentDescription = "",
            tint = DropInTheme.colors.primaryColor
        )

        Spacer(modifier = Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = step.description,
                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
                color = DropInTheme.colors.titleTextColor
            )

            Spacer(modifier = Modifier.height(5.dp))

            // Shows absolute values with a hemisphere letter. For example, latitude -33.86 and
            // longitude 151.2 give "33.86°S, 151.2°E". Zero counts as N and E.
            val text: String = if (needShowLatLng) {
                val latLng = step.latLng
                "${latLng.latitude.absoluteValue}°${if (latLng.latitude < 0) "S" else "N"}, ${latLng.longitude.absoluteValue}°${if (latLng.longitude < 0) "W" else "E"}"
            } else {
                step.buildingName
            }
            Text(
                text = text,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.tagTextUnSelected
            )
        }
    }
}

/**
 * Pill button with a fixed height of 36dp and a minimum width of 150dp. The text is held to one
 * line so the height never grows.
 */
@Composable
internal fun FollowModeShortcut(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .height(36.dp)
            .widthIn(min = 150.dp),
        shape = DropInTheme.shapes.searchBarShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = DropInTheme.colors.backgroundColor,
            contentColor = DropInTheme.colors.primaryColor
        )
    ) {
        Spacer(modifier = Modifier.width(16.dp))

        Icon(
            painter = painterResource(R.drawable.ic_current_location_lightblue),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
            tint = DropInTheme.colors.primaryColor
        )

        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = stringResource(R.string.current_location),
            style = DropInTheme.textStyles.caption1(DropInTextStyles.Weight.Bold),
            color = DropInTheme.colors.primaryColor,
            maxLines = 1
        )

        Spacer(modifier = Modifier.width(16.dp))
    }
}

@Preview
@Composable
private fun FollowPreview() {
    PreviewBox {
        FollowModeShortcut(onClick = {})
    }
}

@Preview
@Composable
private fun CardPreview() {
    PreviewBox {
        Surface(
            color = DropInTheme.colors.backgroundColor,
            shape = DropInTheme.shapes.searchBarShape,
            elevation = allShadowDp
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(navigatingCardMinHeight)
            )
        }
    }
}

/**
 * Row of dots, one per page, over a thin connecting line. Colour and size mark done steps, the
 * visible page, the user's step and numbered waypoints.
 */
@Composable
private fun StepIndicator(
    pagerState: PagerState,
    pageCount: Int,
    doneIndex: Int,
    userIndex: Int,
    wayPointIndexes: List<Int>
) {
    val spacing = 10.dp
    val vWidth = 6.dp
    val vBiggerWidth = 8.dp
    val rowHeight = 12.dp
    val u_vWidth = 12.dp
    val primaryColor = DropInTheme.colors.primaryColor
    val secondaryColor = DropInTheme.colors.secondaryColor
    // Grey_5 is wrapped in Color(...) here, as is Grey_4 for the line, while the theme colours
    // above are used as they are.
    val grey_5 = Color(Grey_5)

    // pulsing ring around the user's dot
    val infiniteTransition = rememberInfiniteTransition()
    // Both animations repeat every 2000ms, so they stay aligned. The ring grows from 0 to full
    // scale over the whole cycle, while alpha holds at 0.2 for the first 1200ms and then fades to
    // 0 over 800ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = InfiniteRepeatableSpec(tween(2000))
    )
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 0f,
        animationSpec = InfiniteRepeatableSpec(tween(800, 1200))
    )

    Box {
        // line connecting the dots
        Spacer(
            modifier = Modifier
                .size(width = (vWidth + spacing) * (pageCount - 1) + vBiggerWidth, height = 2.dp)
                .background(Color(Grey_4))
                .align(Alignment.Center)
        )

        Row(
            modifier = Modifier.height(rowHeight),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (i in 0 until pageCount) {
                val isDone = i <= doneIndex
                val isCurrentDot = i == pagerState.currentPage
                val isUser = i == userIndex
                val uIndex = wayPointIndexes.indexOf(i)
                val isWayPoint = uIndex >= 0

                // Colour precedence: grey by default, secondary for done steps, and primary for
                // the visible page or the user's step, which overrides done.
                var color = grey_5
                if (isDone) {
                    color = secondaryColor
                }
                if (isCurrentDot || isUser) {
                    color = primaryColor
                }
                // Size precedence: 6dp by default, 8dp for the user, and 12dp for a waypoint,
                // which wins even when it is also the user's step so its number fits.
                var size = vWidth
                if (isUser) {
                    size = vBiggerWidth
                }
                if (isWayPoint) {
                    size = u_vWidth
                }
                val density = LocalDensity.current

                Box(
                    modifier = Modifier
                        .size(size)
                        .background(color, CircleShape)
                        .drawBehind {
                            // The ring's radius is the dot's full size in px, scaled around the
                            // centre, so at full scale it reaches twice the dot's radius. Drawing
                            // is not clipped, so it extends past the Box.
                            if (isUser) {
                                scale(scale) {
                                    drawCircle(
                                        color = color.copy(alpha = alpha),
                                        radius = with(density) { size.toPx() },
                                        center = center
                                    )
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    if (isWayPoint) {
                        Text(
                            text = (uIndex + 1).toString(),
                            color = DropInTheme.colors.backgroundColor,
                            fontSize = 8.sp,
                            style = DropInTheme.textStyles.caption2(DropInTextStyles.Weight.Regular)
                        )
                    }
                }
            }
        }
    }
}
