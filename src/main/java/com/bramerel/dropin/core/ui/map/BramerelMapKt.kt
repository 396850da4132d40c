/*
 * Hosts a MapView inside Compose, builds a map controller once both the MapboxMap and the
 * BramerelMap have arrived from their async callbacks, and lays a pin, a my-location button and a
 * floor selector over the map. BramerelMap creates the view and the provider once, and a single
 * launched effect requests both maps. When both states are non-null, a MapControllerImp is built
 * and handed to onInitDone, and its flows then drive the overlay buttons and where the compass
 * sits. MapLifecycle forwards host lifecycle events to the view, and BramerelLifeCycle forwards
 * resume, pause and destroy to the BramerelMap and the provider. Scale and move gestures on the
 * map collapse the bottom sheet.
 */
package com.bramerel.dropin.core.ui.map

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.ImageLoader
import coil.request.ImageRequest
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.MapboxMapOptions
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.error.NoLocationPermission
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.floorSelectorMargin
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.dropin.impl.MapControllerImp
import com.bramerel.map.mapxusmap.api.map.MapViewProvider
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.impl.MapboxMapViewProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import kotlin.math.abs

private const val TAG = "BramerelMap"

/**
 * Shows the compass on the map and hides it ten seconds after a rotation ends
 */
@Composable
private fun HandleCompassView(
    map: MapboxMap?,
    isNavigating: Boolean,
    navigationCardHeight: Int
) {
    val scope = rememberCoroutineScope()
    // Holds the pending hide of the compass, so a new rotation can cancel it before it fires.
    var job: Job? = null
    val context = LocalContext.current
    val density = LocalDensity.current
    val statusBarsInsets = WindowInsets.statusBars
    val navigationBarsInsets = WindowInsets.navigationBars

    // Cancels any pending hide before scheduling a new one, so after several rotations the compass
    // disappears ten seconds after the last onRotateEnd rather than the first.
    fun startDelay(mapboxMap: MapboxMap) {
        job?.cancel()
        job = scope.launch {
            delay(10_000)
            // hide compass view
            mapboxMap.uiSettings.isCompassEnabled = false
        }
    }

    // Runs once the map is non-null and again whenever the status bar insets change. It turns the
    // compass on, pins it top-start below the status bar, loads its icon and registers the rotate
    // listener that drives the hide timer.
    LaunchedEffect(map, statusBarsInsets) {
        if (map == null) {
            return@LaunchedEffect
        }
        // force set compass enable
        map.uiSettings.isCompassEnabled = true
        map.uiSettings.compassGravity = Gravity.TOP or Gravity.START
        // 48dp converted to pixels is the size the icon is requested at, so it is decoded at
        // compass size.
        val width = with(density) {
            48.dp.toPx().toInt()
        }
        // The height is the absolute difference of the top and bottom status bar insets. For
        // example, a top inset of 63px and a bottom inset of 0 give 63.
        val statusBarsHeight = abs(
            statusBarsInsets.getTop(density) - statusBarsInsets.getBottom(
                density
            )
        )
        val leftMargin = with(density) {
            floorSelectorMargin.toPx().toInt()
        }
        // For example, a floorSelectorMargin of 16dp at density 2.625 gives 42px, plus a 63px
        // status bar, for a top margin of 105px.
        val topMargin = with(density) {
            floorSelectorMargin.toPx().toInt()
        } + statusBarsHeight
        map.uiSettings.setCompassMargins(leftMargin, topMargin, 0, 0)
        // The ImageLoader comes from the Koin global context. execute suspends, which is why
        // loading happens inside the effect. If no drawable comes back, the compass keeps the
        // image it already had.
        val imgRequest = ImageRequest.Builder(context).data(R.raw.compass_icon).size(width).build()
        val imgLoader = GlobalContext.get().get<ImageLoader>()
        val drawable = imgLoader.execute(imgRequest).drawable
        if (drawable != null) {
            map.uiSettings.setCompassImage(drawable)
        }
        // Starting a rotation cancels the pending hide and shows the compass again. Ending one
        // starts the ten-second countdown through startDelay.
        map.addOnRotateListener(object : MapboxMap.OnRotateListener {
            override fun onRotateBegin(detector: RotateGestureDetector) {
                job?.cancel()
                // force set compass enable
                map.uiSettings.isCompassEnabled = true
            }

            override fun onRotate(detector: RotateGestureDetector) {

            }

            override fun onRotateEnd(detector: RotateGestureDetector) {
                startDelay(map)
            }

        })
    }
    // Re-places the compass whenever navigation starts or stops, the insets change or the
    // navigation card height changes. While navigating it sits bottom-end above the card;
    // otherwise it goes back to the same top-start spot the first effect uses.
    LaunchedEffect(
        isNavigating,
        statusBarsInsets,
        navigationBarsInsets,
        navigationCardHeight
    ) {
        if (map == null) {
            return@LaunchedEffect
        }
        val uiSettings = map.uiSettings
        if (uiSettings == null) {
            return@LaunchedEffect
        }
        if (isNavigating) {
            uiSettings.compassGravity = Gravity.BOTTOM or Gravity.END
            val rightMargin = with(density) {
                floorSelectorMargin.toPx().toInt()
            }
            // In this branch the value is taken from the navigation bar insets. For example, a top
            // inset of 0 and a bottom inset of 126px give 126.
            val statusBarsHeight = abs(
                navigationBarsInsets.getTop(density) - navigationBarsInsets.getBottom(
                    density
                )
            )
            // Twice the margin, plus the navigation bar height, plus the card height. For example,
            // 84px + 126px + a 300px card gives a bottom margin of 510px.
            val bottomMargin = with(density) {
                (floorSelectorMargin * 2).toPx().toInt()
            } + statusBarsHeight + navigationCardHeight
            uiSettings.setCompassMargins(0, 0, rightMargin, bottomMargin)
        } else {
            uiSettings.compassGravity = Gravity.TOP or Gravity.START
            val statusBarsHeight = abs(
                statusBarsInsets.getTop(density) - statusBarsInsets.getBottom(
                    density
                )
            )
            val leftMargin = with(density) {
                floorSelectorMargin.toPx().toInt()
            }
            val topMargin = with(density) {
                floorSelectorMargin.toPx().toInt()
            } + statusBarsHeight
            uiSettings.setCompassMargins(leftMargin, topMargin, 0, 0)
        }
    }
}

/**
 * Manage view's lifecycle
 */
@Composable
private fun MapLifecycle(view: MapView) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // lastEvent records the last event forwarded to the view, so that on dispose the view can be
    // walked down from that state to destroyed.
    DisposableEffect(context, lifecycle, view) {
        var lastEvent: Lifecycle.Event? = null
        val viewObserver = lifecycleObserver(view)
        val lifecycleObserver = LifecycleEventObserver { source, event ->
            viewObserver.onStateChanged(source, event)
            lastEvent = event
        }
        lifecycle.addObserver(lifecycleObserver)
        // The walk-down depends on lastEvent. From ON_RESUME the view gets pause, stop and
        // destroy; from ON_START or ON_PAUSE it gets stop and destroy; from ON_CREATE or ON_STOP
        // it gets only destroy. If the last event was ON_DESTROY or nothing was seen, no call is
        // made, so onDestroy is not delivered twice.
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
            val event = lastEvent
            if (event == Lifecycle.Event.ON_RESUME) view.onPause()
            if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_START ||
                event == Lifecycle.Event.ON_PAUSE
            ) view.onStop()
            if (event != null && event != Lifecycle.Event.ON_DESTROY) view.onDestroy()
        }
    }
}

/**
 * Manage bramerelMap's lifecycle
 */
@Composable
private fun BramerelLifeCycle(
    map: BramerelMap?,
    provider: MapViewProvider
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // A new observer is remembered for each map and provider pair, and the effect below is keyed
    // on the same values. So when the map changes, the old observer is removed and the new one
    // added.
    val observer = rememberBramerelMapLifecycleObserver(provider, map)
    DisposableEffect(context, lifecycle, map, provider) {
        // The observer is attached only once the map exists. Adding it makes the lifecycle replay
        // events up to the current state, so a host that is already resumed delivers ON_RESUME to
        // the map at once.
        if (map != null) {
            lifecycle.addObserver(observer)
        }
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun BramerelMap(
    modifier: Modifier = Modifier,
    diConfig: DIConfig,
    bramerelMapOptions: BramerelMapOptions = BramerelMapOptions(),
    showPin: Boolean,
    searchType: NavigationThings.SearchType,
    bottomSheetState: MyBottomSheetState,
    isMovingCameraForFollowMode: MutableState<Boolean>,
    navigationCardHeight: MutableState<Int>,
    onInitDone: (IMapController) -> Unit,
    onFloorSelectorClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Created once per composition, with the texture mode read from diConfig. remember has no
    // keys, so a later diConfig change does not rebuild the view.
    val mapView = remember {
        MapView(
            context,
            MapboxMapOptions.createFromAttributes(context)
                .textureMode(diConfig.textureMode)
        )
    }

    var mapboxMap by remember { mutableStateOf<MapboxMap?>(null) }
    var bramerelMap by remember { mutableStateOf<BramerelMap?>(null) }
    // A non-empty diConfig.mapStyle is written into the passed bramerelMapOptions before the
    // provider is built. This changes that options object itself.
    val provider = remember {
        if (diConfig.mapStyle.isNotEmpty()) {
            bramerelMapOptions.setCustomStyle(diConfig.mapStyle)
        }
        MapboxMapViewProvider(context, mapView, bramerelMapOptions)
    }
    val owner = LocalLifecycleOwner.current
    // Rebuilt whenever any key changes and null until both maps are set. The !! operators run only
    // after the check above has found both non-null.
    val controller by remember(mapboxMap, bramerelMap, owner, diConfig, mapView) {
        mutableStateOf(
            if (mapboxMap == null || bramerelMap == null) {
                null
            } else {
                MapControllerImp(
                    isMovingCameraForFollowMode,
                    bramerelMap!!,
                    mapboxMap!!,
                    mapView,
                    diConfig,
                    owner
                )
            }
        )
    }
    // onInitDone is called each time a new non-null controller is produced; a null controller is
    // skipped.
    LaunchedEffect(controller) {
        controller?.let {
            onInitDone(it)
        }
    }

    // Before the controller exists these states are null, so the buttons receive null values.
    val currentBuilding = controller?.currentBuilding?.collectAsStateWithLifecycle()
    val currentFloor = controller?.currentFloor?.collectAsStateWithLifecycle()
    val currentLocation = controller?.currentLocation?.collectAsStateWithLifecycle()
    val currentFollowUserMode = controller?.currentFollowUserMode?.collectAsStateWithLifecycle()

    // A 20dp tolerance in pixels for onMove; for example, 60px at density 3.
    val bottomSheetOffset = with(LocalDensity.current) { 20.dp.toPx() }

    // bind map with compass view
    HandleCompassView(mapboxMap, controller?.isNavigating ?: false, navigationCardHeight.value)

    // Checked on every recomposition. When the permission is missing, the button gets a null
    // follow mode and a click dispatches NoLocationPermission instead of changing the mode.
    val isPermissionGranted =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    Box {
        AndroidView(
            factory = { mapView },
            modifier = modifier
        )
        ConstraintLayout(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
        ) {
            val (selector, button, pin) = createRefs()
            // The guideline sits at half the padded overlay height, and the pin's bottom edge is
            // linked to it.
            val guideline = createGuidelineFromTop(0.5f)
            if (showPin) {
                PinView(
                    Modifier.constrainAs(pin) {
                        bottom.linkTo(guideline)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                    searchType
                )
            }
            // The location button is placed below the floor selector by floorSelectorMargin, and
            // both are aligned to the end edge.
            Box(modifier = Modifier.constrainAs(button) {
                top.linkTo(selector.bottom, floorSelectorMargin)
                end.linkTo(parent.end, floorSelectorMargin)
            }) {
                MyLocationButton(
                    if (isPermissionGranted) currentFollowUserMode?.value else null,
                    currentLocation?.value,
                    onClick = {
                        if (!isPermissionGranted) {
                            eventDispatcher.dispatchSpecialEvent(NoLocationPermission)
                        } else {
                            // The mode cycles 2 → 8 → 0 → 2, and any other value also maps to 2.
                            // With no controller the state is null and a click does nothing.
                            currentFollowUserMode?.let { followUserMode ->
                                // cycle to the next follow-user mode
                                val nextMode = when (followUserMode.value) {
                                    2 -> 8
                                    8 -> 0
                                    else -> 2
                                }
                                controller?.setFollowUserMode(nextMode)
                            }
                        }
                    }
                )
            }
            Box(modifier = Modifier.constrainAs(selector) {
                top.linkTo(parent.top, floorSelectorMargin)
                end.linkTo(parent.end, floorSelectorMargin)
            }) {
                FloorSelectorButton(
                    currentBuilding?.value,
                    currentFloor?.value,
                    currentLocation?.value?.floorInfo?.id,
                    onClick = onFloorSelectorClick
                )
            }
        }
    }

    // view lifecycle
    MapLifecycle(mapView)
    // bramerelMap lifecycle
    BramerelLifeCycle(bramerelMap, provider)

    // The gesture listeners are registered only once, inside getMapAsync. Reading through this
    // updated state lets them use the newest bottomSheetState rather than the one from the first
    // composition.
    val latestBottomSheetState by rememberUpdatedState(bottomSheetState)

    // Runs once. Both the map and bramerelMap states are filled in from their async callbacks.
    LaunchedEffect(Unit) {
        // Setting mapboxMap here triggers a recomposition, which starts HandleCompassView's setup
        // and, once bramerelMap is also set, builds the controller.
        mapView.getMapAsync { map ->
            mapboxMap = map
            // The start of any pinch scale collapses the sheet, wherever the fingers are.
            map.addOnScaleListener(object : MapboxMap.OnScaleListener {
                override fun onScaleBegin(detector: StandardScaleGestureDetector) {
                    scope.launch {
                        // when map move or scale, collapse bottom sheet
                        latestBottomSheetState.collapse()
                    }
                }

                override fun onScale(detector: StandardScaleGestureDetector) {
                }

                override fun onScaleEnd(detector: StandardScaleGestureDetector) {
                }

            })
            map.addOnMoveListener(object : MapboxMap.OnMoveListener {

                override fun onMoveBegin(detector: MoveGestureDetector) {
                }

                override fun onMove(detector: MoveGestureDetector) {
                    if (latestBottomSheetState.targetValue == TriSectionBottomSheetState.COLLAPSE) {
                        return
                    }
                    if (detector.focalPoint.y > latestBottomSheetState.offset.value - bottomSheetOffset) {
                        scope.launch {
                            // when map move or scale, collapse bottom sheet
                            latestBottomSheetState.collapse()
                        }
                    }
                }

                override fun onMoveEnd(detector: MoveGestureDetector) {
                }

            })
        }
        // The controller can be built only after both this callback and getMapAsync have
        // delivered.
        provider.getBramerelMapAsync { map ->
            bramerelMap = map
        }
    }
}

// -------- private functions

private fun lifecycleObserver(view: MapView): LifecycleEventObserver {
    // Each lifecycle event maps to the matching MapView call. ON_CREATE passes a new empty Bundle,
    // so no saved state is restored. Any other event, such as ON_ANY, throws
    // IllegalStateException.
    return LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> view.onCreate(Bundle())
            Lifecycle.Event.ON_START -> view.onStart()
            Lifecycle.Event.ON_RESUME -> view.onResume()
            Lifecycle.Event.ON_PAUSE -> view.onPause()
            Lifecycle.Event.ON_STOP -> view.onStop()
            Lifecycle.Event.ON_DESTROY -> view.onDestroy()
            else -> throw IllegalStateException()
        }
    }
}

/**
 * The lambda captures the map that was current when it was remembered, which is why it is keyed on
 * the map. A null map turns resume and pause into no-ops, and ON_ANY throws.
 */
@Composable
private fun rememberBramerelMapLifecycleObserver(
    provider: MapViewProvider,
    bramerelMap: BramerelMap?
): LifecycleEventObserver = remember(bramerelMap, provider) {
    // Only resume and pause reach bramerelMap. Destroy goes to the provider.
    LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
            }
            Lifecycle.Event.ON_START -> {
            }
            Lifecycle.Event.ON_RESUME -> bramerelMap?.onResume()
            Lifecycle.Event.ON_PAUSE -> bramerelMap?.onPause()
            Lifecycle.Event.ON_STOP -> {
            }
            Lifecycle.Event.ON_DESTROY -> provider.onDestroy()
            else -> throw IllegalStateException()
        }
    }
}
