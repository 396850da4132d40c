/*
 * Shows one event's details in a bottom sheet and keeps the map in step with that event.
 * EventDetailScreen gets its view model from Koin and collects two state flows: uiState supplies
 * the event content, and eventState supplies only the loading flag. Three side-effect helpers each
 * run a LaunchedEffect keyed on the values they react to: FetchEvent requests the target event,
 * HandleMap draws markers and moves the floor and camera, and HandleGetDataCallback reports a
 * data-collection entrance. EventScreenMainContent then lays out the sheet from the collected
 * state, and user actions go back out through the callbacks.
 */
package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.event.DataCollectionBean
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.videoFixHeight
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.DirectionButton
import com.bramerel.dropin.core.ui.component.Photos
import com.bramerel.dropin.core.ui.component.ScrollableColumn
import com.bramerel.dropin.core.ui.component.ShareButton
import com.bramerel.dropin.core.ui.component.ShopHighLight
import com.bramerel.dropin.core.ui.component.Title
import com.bramerel.dropin.core.ui.component.VideoPlayer
import com.bramerel.dropin.core.ui.component.OpenAndDistanceRow
import com.bramerel.dropin.core.ui.component.EventDescriptionSection
import com.bramerel.dropin.core.ui.component.EventContactSection
import com.bramerel.dropin.core.ui.component.Contact
import com.bramerel.dropin.core.ui.component.Email
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.util.HandleBottomSheet
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.EventDetailUIState
import com.bramerel.dropin.core.viewmodel.EventDetailViewModel
import com.bramerel.dropin.core.viewmodel.core.EventThings
import androidx.media3.datasource.cache.Cache
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

@Composable
fun EventDetailScreen(
    eventThings: EventThings,
    onGetData: (DataCollectionBean.Entrance) -> Unit, onPoiClick: (Poi) -> Unit,
    onShareClick: (Event) -> Unit, onDirection: (Event, String?) -> Unit,
    onBackPress: () -> Unit
) {
    // The view model is resolved through Koin's Compose integration rather than passed in, so
    // callers only supply EventThings and callbacks.
    val viewModel: EventDetailViewModel = koinViewModel()
    val mapController = LocalDropInContext.current.mapController
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Only isLoading is read from this second flow; all displayed content comes from uiState.
    val eventState by viewModel.event.collectAsStateWithLifecycle()


    // The fetch runs inside a LaunchedEffect, so recompositions caused by the collected state do
    // not trigger another request unless the target changes.
    FetchEvent(eventThings = eventThings, viewModel)


    HandleBottomSheet()


    HandleMap(
        mapController = mapController,
        event = uiState.event?.rawData,
        floorId = uiState.floorInfo,
        latlng = uiState.latlng,
    )

    // Takes the raw event rather than the UI model, so it reports once an event has loaded.
    HandleGetDataCallback(uiState.event?.rawData, onGetData)

    EventScreenMainContent(
        loading = eventState.isLoading,
        data = uiState.event,
        isOpen = uiState.isOpen,
        pois = uiState.pois,
        isPH = uiState.isPH,
        showShareButton = eventThings.config.shareButtonDisplay,
        showDate = uiState.isShowDate,
        showTime = uiState.isShowTime,
        onPoiClick = onPoiClick,
        onShareClick = onShareClick,
        onDirection = { event ->
            onDirection(event, eventThings.eventDetailTarget?.locationId)
        },
        onBackPress,
    )
}

@Composable
private fun EventScreenMainContent(
    loading: Boolean,
    data: EventDetailUIState.EventData?,
    isOpen: Boolean?,
    pois: List<Poi>,
    isPH: Boolean,
    showShareButton: Boolean,
    showDate: Boolean,
    showTime: Boolean,
    onPoiClick: (Poi) -> Unit,
    onShareClick: (Event) -> Unit,
    onDirection: (Event) -> Unit,
    onBackPress: () -> Unit,
) {

    // Read once so the media block below can choose between the video and the photos.
    val videoUrl = data?.videoUrl
    BottomSheetWrapper(
        isLoading = loading, backInterceptor = onBackPress,
    ) {
        // Falls back to an empty title while data is still null during loading.
        Title(title = data?.title ?: "", false, onBackPress = onBackPress)
        ScrollableColumn(
            rememberScrollState(), modifier = Modifier.padding(
                horizontal = mainHorizontalPadding, vertical = 0.dp
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, bottom = 20.dp)
            ) {
                // The address line and the 6dp gap under it are emitted only when an address
                // exists, so there is no empty gap above the open status.
                data?.address?.let {
                    Text(
                        text = it,
                        color = DropInTheme.colors.subTitleTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                }
                OpenAndDistanceRow(isOpen, null)
            }
            Row {
                // The direction button takes the remaining width, so the optional share button
                // keeps its own width at the right. A click before rawData is available does
                // nothing.
                DirectionButton(modifier = Modifier.weight(1f), onDirectionClick = {
                    data?.rawData?.let { onDirection(it) }
                })
                // The 12dp spacer sits inside the check, so no gap is left when sharing is
                // disabled.
                if (showShareButton) {
                    Spacer(modifier = Modifier.width(12.dp))
                    ShareButton(onClick = {
                        data?.rawData?.let { onShareClick(it) }
                    })
                }
            }
            Spacer(modifier = Modifier.height(20.dp))

            // A video URL takes precedence, so photos are shown only for events without a video.
            when {
                videoUrl != null -> VideoPlayer(
                    data = videoUrl,
                    modifier = Modifier
                        .heightIn(max = videoFixHeight)
                        .fillMaxWidth()
                        .clip(shape = DropInTheme.shapes.imageShape),
                    isFixHeight = true,
                    useExoController = true,
                    cache = GlobalContext.get().get<Cache>()
                )

                else -> {
                    data?.photos?.let {
                        // mapNotNull drops banners whose large photo gives no full URL. For
                        // example, three banners with one unresolvable photo produce two URLs.
                        val urls = it.mapNotNull { banner -> getFullEventPhotoUrl(banner.largePhoto) }
                        Photos(
                            photos = urls,
                            topPadding = 0.dp,
                            bottomPadding = 10.dp,
                            contentHorizontalPadding = 0.dp,
                        )
                    }
                }
            }


            // Always composed, with empty strings when data is missing. Whether the date or time
            // rows appear depends only on the flags.
            TimeSection(showDate, data?.date ?: "", showTime, data?.time ?: "")
            // The highlights and the 20dp gap after them appear together, so an empty POI list
            // leaves no extra space.
            if (pois.isNotEmpty()) {
                ShopHighLight(pois, null, isPH, true, contentHorizontalPadding = 0.dp, onClick = onPoiClick)
                Spacer(modifier = Modifier.height(20.dp))
            }
            data?.description?.let { EventDescriptionSection(description = it) }
            // Comparing with true also covers null data, and inside the block data is smart-cast
            // to non-null. Phone and email may still be null individually.
            if (data?.hasContact == true) {
                EventContactSection {
                    Contact(data.rawData?.phone, 0.dp, false)
                    Email(data.rawData?.email, 0.dp, false)
                }
            }
        }
    }
}

@Composable
private fun FetchEvent(
    eventThings: EventThings,
    viewModel: EventDetailViewModel
) {
    // Keyed on the whole target, so the fetch restarts when a different target arrives. A target
    // without an eventId fetches nothing, while a null locationId is still passed through.
    LaunchedEffect(eventThings.eventDetailTarget) {
        eventThings.eventDetailTarget?.eventId?.let {
            viewModel.getEventsByEventId(
                it, eventThings.eventDetailTarget?.locationId
            )
        }
    }
}

@Composable
private fun HandleGetDataCallback(
    event: Event?,
    onGetData: (DataCollectionBean.Entrance) -> Unit
) {
    // The effect restarts whenever the event key changes. A null event, such as before loading
    // finishes, reports nothing.
    LaunchedEffect(event) {
        if (event != null) {
            val entrance = DataCollectionBean.Entrance.newInstance(event.venueId, event.id)
            onGetData(entrance)
        }
    }

}

@Composable
private fun HandleMap(
    mapController: IMapController,
    event: Event?,
    floorId: String?,
    latlng: Pair<Double, Double>?,
) {

    // Markers are rebuilt only when the controller or event changes. If toMarkers returns null,
    // the existing annotations are not updated, and a list is spread into the vararg call.
    LaunchedEffect(mapController, event) {
        if (event != null) {
            event.toMarkers()?.let { it ->
                mapController.updateEventAnnotations(*it.toTypedArray())

            }
        }
    }
    // Kept separate from the marker effect so floor or position changes do not redraw annotations.
    // The floor is switched before the camera moves, and each step is skipped on its own when
    // null. For example, floor "F2" with a null latlng only switches the floor.
    LaunchedEffect(mapController, floorId, latlng) {
        floorId?.let {
            mapController.switchFloor(it)
        }
        latlng?.let {
            mapController.moveCameraByLatLng(
                LatLng(
                    it.first, it.second
                )
            )
        }
    }
}

/**
 * Internal rather than private, so other screens in the module can reuse this date and time block.
 */
@Composable
internal fun TimeSection(
    showDate: Boolean,
    date: String,
    showTime: Boolean,
    time: String
) {
    // The vertical padding is applied even when both flags are false, so the row still adds 30dp
    // of space in that case.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column fills the row width, so long date or time text wraps instead of
        // being cut off at the row edge.
        Column(modifier = Modifier.weight(1f)) {
            if (showDate) {
                Row {
                    Image(
                        painter = painterResource(id = R.drawable.icon_calender),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = date,
                        color = DropInTheme.colors.commonTextColor,
                        lineHeight = 23.sp,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                    )
                }
                // This 10dp spacer belongs to the date block, so it appears whenever the date is
                // shown, even when no time row follows.
                Spacer(modifier = Modifier.height(10.dp))
            }
            if (showTime) {
                Row {
                    // Uses the same 20dp tinted icon and 10dp gap as the date row, so the two text
                    // columns line up.
                    Image(
                        painter = painterResource(id = R.drawable.icon_opening_hour),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(

                        text = time,
                        color = DropInTheme.colors.commonTextColor,
                        lineHeight = 23.sp,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                    )
                }
            }
        }
    }
}
