package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.goBrowser
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.CancelButton
import com.bramerel.dropin.core.ui.component.StartButton
import com.bramerel.dropin.core.ui.component.TextWithCaption
import com.bramerel.dropin.core.ui.component.VehicleButton
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.util.HandleBottomSheet
import com.bramerel.dropin.core.ui.util.ShowErrorToast
import com.bramerel.dropin.core.viewmodel.RoutePlannerViewModel
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import org.koin.androidx.compose.koinViewModel
import kotlin.time.Duration

/** At most this many way points go between the start and the destination. */
private const val MAX_WAY_POINTS = 3

/**
 * Plans a route from the start through the way points to the destination of the navigation
 * state, for the chosen vehicle, and draws it on the map. A missing start or destination is the
 * current location. Changing a point opens the search (onAddWayPoint) after setting what it
 * searches for; starting hands the planned path to onNavigationStart.
 */
@Composable
fun RoutePlannerScreen(
    mainViewModel: NavigationThings,
    onClose: () -> Unit,
    onAddWayPoint: () -> Unit,
    onNavigationStart: (PathDto) -> Unit,
) {
    val viewModel: RoutePlannerViewModel = koinViewModel()
    val mapController = LocalDropInContext.current.mapController
    val state by viewModel.state.collectAsStateWithLifecycle()
    val event by viewModel.event.collectAsStateWithLifecycle()
    val context = LocalContext.current

    HandleBottomSheet()
    ShowErrorToast(viewModel)

    // Plans again whenever a point or the vehicle changes.
    LaunchedEffect(mainViewModel.startPoint, mainViewModel.desPoint, mainViewModel.wayPoints, mainViewModel.vehicle) {
        viewModel.setUp(
            mainViewModel.startPoint,
            mainViewModel.desPoint,
            mainViewModel.wayPoints,
            mainViewModel.vehicle,
            mapController,
            mainViewModel
        )
    }
    val route = state.routes.firstOrNull()
    // The planned route is drawn on the map, and removed once the planner leaves.
    LaunchedEffect(route) {
        mapController.removeRoute()
        route?.let { mapController.drawRoute(it.path) }
    }
    DisposableEffect(mapController) {
        onDispose { mapController.removeRoute() }
    }
    // Public transport is not planned here; its directions open in the browser.
    LaunchedEffect(state.goWebNavigationUrl) {
        state.goWebNavigationUrl?.let { goBrowser(context, it) }
    }

    BottomSheetWrapper(backInterceptor = onClose) {
        Column(modifier = Modifier.padding(horizontal = mainHorizontalPadding)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    RoutePoint(mainViewModel.startPoint, stringResource(R.string.search_placeholder_from)) {
                        viewModel.changeFrom(mainViewModel)
                        onAddWayPoint()
                    }
                    mainViewModel.wayPoints.forEachIndexed { index, point ->
                        Spacer(modifier = Modifier.height(8.dp))
                        RoutePoint(point, "${index + 1}", onDelete = { viewModel.deleteWayPoint(mainViewModel, index) }) {
                            viewModel.changeWayPoint(mainViewModel, index)
                            onAddWayPoint()
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // With way points, deleting the destination makes the last way point the
                    // destination.
                    RoutePoint(
                        mainViewModel.desPoint,
                        stringResource(R.string.search_placeholder_to),
                        onDelete = if (mainViewModel.wayPoints.isNotEmpty()) {
                            { viewModel.deleteDes(mainViewModel) }
                        } else null
                    ) {
                        viewModel.changeTo(mainViewModel)
                        onAddWayPoint()
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CancelButton(onClose)
                    IconButton(onClick = { viewModel.swap() }) {
                        Icon(Icons.Default.SwapVert, contentDescription = "", tint = DropInTheme.colors.primaryColor)
                    }
                    if (mainViewModel.wayPoints.size < MAX_WAY_POINTS) {
                        IconButton(onClick = {
                            viewModel.changeWayPoint(mainViewModel, mainViewModel.wayPoints.size)
                            onAddWayPoint()
                        }) {
                            Icon(Icons.Default.Add, contentDescription = "", tint = DropInTheme.colors.primaryColor)
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth().height(48.dp)) {
                mainViewModel.config.navigationModes.forEach { mode ->
                    VehicleButton(mode.icon, mode == mainViewModel.vehicle) {
                        viewModel.changeVehicle(mode)
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            StartButton(
                modifier = Modifier.fillMaxWidth(),
                duration = route?.duration ?: Duration.ZERO,
                isEnable = route != null && !event.isLoading
            ) {
                route?.let { onNavigationStart(it.path) }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/** One point of the route; with no point set, the current location. */
@Composable
private fun RoutePoint(
    point: DirectPoint?,
    caption: String,
    onDelete: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    TextWithCaption(
        text = point?.name ?: stringResource(R.string.current_location),
        caption = caption,
        onClose = onDelete,
        onClick = onClick
    )
}
