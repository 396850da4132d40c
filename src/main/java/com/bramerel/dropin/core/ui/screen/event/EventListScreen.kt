package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import coil.compose.AsyncImage
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.EventListViewModel
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * The events of the venue on show, as a row of cards above the bottom sheet while the venue
 * detail is the current screen; their markers stand on the map meanwhile. The row's height is
 * written to shadowPeekHeight (0 when nothing shows), so what sits above the sheet moves with it.
 */
@Composable
fun EventListScreen(
    viewModel: BramerelDropInViewModel,
    bottomSheetState: MyBottomSheetState,
    shadowPeekHeight: MutableState<Float>,
    navController: NavHostController,
    mapController: IMapController?,
    onEventClick: (Event) -> Unit,
) {
    val eventListViewModel: EventListViewModel = koinViewModel()
    val state by eventListViewModel.state.collectAsStateWithLifecycle()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val onVenueDetail =
        backStackEntry?.destination?.route == "com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute"
    val venueId = viewModel.venueDetailTarget?.venueId

    LaunchedEffect(venueId) {
        venueId?.let { eventListViewModel.getEventsByVenueId(it) }
    }
    LaunchedEffect(mapController, state.eventDatas, onVenueDetail) {
        val markers = if (onVenueDetail) state.eventDatas.flatMap { it.rawData.toMarkers() } else emptyList()
        mapController?.updateEventAnnotations(*markers.toTypedArray())
    }

    // Hidden while the sheet is locked (navigation) or there is nothing to show.
    if (!onVenueDetail || state.eventDatas.isEmpty() || bottomSheetState.lock) {
        shadowPeekHeight.value = 0f
        return
    }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .onSizeChanged { shadowPeekHeight.value = it.height.toFloat() },
        contentPadding = PaddingValues(horizontal = mainHorizontalPadding),
    ) {
        items(state.eventDatas) { data ->
            Card(
                modifier = Modifier
                    .width(240.dp)
                    .padding(end = 10.dp)
                    .clickable { onEventClick(data.rawData) },
                shape = DropInTheme.shapes.imageShape,
                backgroundColor = DropInTheme.colors.backgroundColor
            ) {
                Column {
                    data.image?.let {
                        AsyncImage(
                            model = it,
                            contentDescription = "",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(100.dp)
                                .clip(DropInTheme.shapes.imageShape),
                            contentScale = ContentScale.Crop
                        )
                    }
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(
                            text = data.title,
                            color = DropInTheme.colors.titleTextColor,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold)
                        )
                        data.address?.let {
                            Text(
                                text = it,
                                color = DropInTheme.colors.primaryColor,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
                            )
                        }
                    }
                }
            }
        }
    }
}
