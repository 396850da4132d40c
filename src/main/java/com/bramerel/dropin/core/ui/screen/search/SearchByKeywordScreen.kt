/*
 * Lets the user search points of interest and buildings by keyword inside a bottom sheet, showing
 * saved search history when there is any and live results otherwise. The public screen gets its
 * view model from Koin, reads the shared bottom sheet state and map controller from
 * LocalDropInContext, and starts side effects that sync the sheet with keyboard focus, set the
 * search bounds venue, load history per venue and put result markers on the map. The main content
 * holds the typed query, sends every change to the search callback and passes clicks, back presses
 * and load-more requests upward. Item clicks and back presses first call updatePointAnnotations
 * with no markers before reaching the caller.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.R
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.db.SearchHistory
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.HistoryList
import com.bramerel.dropin.core.ui.component.LoadingCircle
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.component.MyDivider
import com.bramerel.dropin.core.ui.component.PoiList
import com.bramerel.dropin.core.ui.component.SearchBar
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.SearchByInputViewModel
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.dropin.core.viewmodel.core.SearchThings
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Connects the view model, the map and the sheet to the stateless content below; all searching
 * goes through viewModel.searchByKeyword with the current venue and map controller.
 */
@Composable
fun SearchByKeywordScreen(
    searchThings: SearchThings,
    searchType: NavigationThings.SearchType? = null,
    onPoiItemClick: (Poi, String) -> Unit,
    onBuildingItemClick: (Building, String) -> Unit = { _, searchQuery -> run { } },
    onBackPress: (String) -> Unit,
    onSelectLocationOnMap: () -> Unit = {},
    onUseCurrentLocation: () -> Unit = {}
) {
    // state supplies pois, buildings, histories, venue and paging flags, while event supplies only
    // the loading flag used to swap in the spinner.
    val viewModel = koinViewModel<SearchByInputViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()

    val event by viewModel.event.collectAsStateWithLifecycle()
    // Remembered so HandleUI and the SearchBar modifier share the same requester across
    // recompositions; a new instance each time would request focus on a requester attached to
    // nothing.
    val focusRequester = remember { FocusRequester() }
    val bottomSheetState: MyBottomSheetState = LocalDropInContext.current.bottomSheetState
    val mapController = LocalDropInContext.current.mapController
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Each helper starts its own LaunchedEffect, so they run independently and restart only when
    // their own keys change.
    HandleUI(bottomSheetState, focusRequester, keyboardController, focusManager)
    SetupData(searchType, searchThings, viewModel)
    LoadHistories(state.currentVenue, viewModel)
    // Markers are rebuilt whenever the pois list changes, including to empty, which calls
    // updatePointAnnotations with no markers.
    HandlePoiMarkers(state.pois, mapController, searchThings.config.materialPath)

    // Needed because expand is a suspend function while onFocusChange is a plain callback.
    val coroutineScope = rememberCoroutineScope()
    SearchByKeywordMainContent(
        isLoading = event.isLoading,
        pois = state.pois,
        histories = state.histories,
        buildings = state.buildings,
        noMoreData = state.noMoreData,
        searchType = searchType,
        isPHToday = state.isPHToday,
        focusRequester = focusRequester,
        keyboardController = keyboardController,
        onSearch = { keyword ->
            viewModel.searchByKeyword(keyword, state.currentVenue, mapController)
        },
        onPoiItemClick = { poi, keyword ->
            mapController.updatePointAnnotations()
            onPoiItemClick(poi, keyword)
        },
        onBuildingItemClick = { building, searchQuery ->
            mapController.updatePointAnnotations()
            onBuildingItemClick(building, searchQuery)
        },
        onBackPress = { keyword ->
            mapController.updatePointAnnotations()
            onBackPress(keyword)
        },
        onLoadMore = {
            viewModel.loadMore()
        },
        materialPath = searchThings.config.materialPath,
        onSelectLocationOnMap = onSelectLocationOnMap,
        onUseCurrentLocation = onUseCurrentLocation,
        onFocusChange = {
            if (it.isFocused) {
                // Only gaining focus expands the sheet here; losing focus does nothing, and
                // collapsing is handled by HandleUI's observer.
                coroutineScope.launch {
                    bottomSheetState.expand()
                }
            }
        }
    )
}

/**
 * On first run it expands the sheet, waits 500 ms, requests focus, then follows the sheet for as
 * long as the effect lives: EXPAND shows the keyboard and refocuses, any other value clears focus
 * and hides the keyboard. The collect never finishes on its own, so the effect ends only when a
 * key changes or the screen leaves composition.
 */
@Composable
private fun HandleUI(
    bottomSheetState: MyBottomSheetState,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager
) {
    LaunchedEffect(
        bottomSheetState,
        focusRequester,
        focusManager,
        keyboardController
    ) {
        bottomSheetState.expand()
        delay(500)
        if (!isActive) return@LaunchedEffect
        focusRequester.requestFocus()

        // snapshotFlow emits the current value as soon as collection starts, so right after the
        // first focus request an already expanded sheet also shows the keyboard; after that it
        // emits only when currentValue changes.
        snapshotFlow {
            bottomSheetState.currentValue
        }.collect {
            // Every other TriSectionBottomSheetState value counts as not expanded, so any
            // intermediate section also hides the keyboard.
            if (it == TriSectionBottomSheetState.EXPAND) {
                keyboardController?.show()
                focusRequester.requestFocus()
            } else {
                // Focus is dropped both from this requester and from the whole screen before the
                // keyboard is hidden.
                focusRequester.freeFocus()
                focusManager.clearFocus()
                keyboardController?.hide()
            }
        }
    }
}

/**
 * Converts each poi to markers with toMarkers and hands them all to the map. Only pois is a key,
 * so a new materialPath alone does not redraw markers.
 */
@Composable
private fun HandlePoiMarkers(
    pois: List<Poi>,
    mapController: IMapController,
    materialPath: String
) {
    LaunchedEffect(pois) {
        val markers = pois.map { it.toMarkers(materialPath) }
        // updatePointAnnotations takes a vararg, hence the spread of the array.
        mapController.updatePointAnnotations(*markers.toTypedArray())
    }
}

/**
 * Reloads history whenever the venue changes; while the venue is null nothing is loaded and the
 * current histories stay as they are.
 */
@Composable
private fun LoadHistories(
    venue: Venue?,
    viewModel: SearchByInputViewModel
) {
    LaunchedEffect(venue) {
        if (venue != null) viewModel.loadHistories(venue.id)
    }
}

/**
 * Picks where the bounds venue id comes from. With a search type and NavigationThings, for example
 * ChangeStart during route editing, searchBoundsId is used; otherwise boundsVenueId is used. Each
 * branch keys its effect on its own id, so a change of that id sets the bounds again.
 */
@Composable
private fun SetupData(
    type: NavigationThings.SearchType?,
    searchThings: SearchThings,
    viewModel: SearchByInputViewModel
) {
    // The is check smart-casts searchThings so searchBoundsId can be read.
    if (type != null && searchThings is NavigationThings) {
        LaunchedEffect(searchThings.searchBoundsId) {
            viewModel.setBoundsVenueId(searchThings.searchBoundsId)
        }
    } else {
        LaunchedEffect(searchThings.boundsVenueId) {
            viewModel.setBoundsVenueId(searchThings.boundsVenueId)
        }
    }
}



/**
 * Stateless apart from the typed query. Every keystroke, clear and keyboard search calls onSearch,
 * with no debounce at this level.
 */
@Composable
fun SearchByKeywordMainContent(
    isLoading: Boolean,
    pois: List<Poi>,
    histories: List<SearchHistory>,
    buildings: List<Building>,
    noMoreData: Boolean,
    searchType: NavigationThings.SearchType?,
    isPHToday: Boolean,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    onSearch: (String) -> Unit,
    onPoiItemClick: (Poi, String) -> Unit,
    onBuildingItemClick: (Building, String) -> Unit,
    onBackPress: (String) -> Unit,
    onLoadMore: () -> Unit,
    materialPath: String,
    onSelectLocationOnMap: () -> Unit,
    onUseCurrentLocation: () -> Unit,
    onFocusChange: (FocusState) -> Unit
) {
    // Held with remember, so the query goes back to empty when this content leaves composition.
    var searchQuery by remember { mutableStateOf("") }
    // Placeholder depends on which end of the route is being changed
    val placeHolder = when (searchType) {
        NavigationThings.SearchType.ChangeDes -> stringResource(R.string.search_placeholder_to)
        NavigationThings.SearchType.ChangeStart -> stringResource(R.string.search_placeholder_from)
        else -> null
    } ?: stringResource(R.string.search)
    
    // Back presses pass the current query upward so the caller can keep what was typed.
    BottomSheetWrapper(
        backInterceptor = {
            onBackPress(searchQuery)
        },
        content = {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Search Bar
                SearchBar(
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .weight(1f),
                    searchQuery = searchQuery,
                    placeHolder = placeHolder,
                    enabled = true,
                    onNewValueChange = {
                        searchQuery = it
                        onSearch(it)
                    },
                    onSearch = {
                        keyboardController?.hide()
                        onSearch(searchQuery)
                    },
                    onClear = {
                        searchQuery = ""
                        onSearch(searchQuery)
                    },
                    onFocusChange = onFocusChange
                )
                Spacer(modifier = Modifier.width(14.dp))
                //Cancel action
                Text(
                    text = stringResource(R.string.cancel),
                    modifier = Modifier
                        .clickable {
                            // Cancel does the same thing as a system back press.
                            onBackPress(searchQuery)
                        },
                    color = DropInTheme.colors.primaryColor,
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // Special action buttons, shown only when a search type is given
            if (searchType != null) {
                // Current location is offered unless the destination is being changed
                if (searchType !is NavigationThings.SearchType.ChangeDes) {
                    // Shown for ChangeStart and for any other type that is not ChangeDes.
                    SpecialActionItem(
                        icon = R.drawable.icon_your_location,
                        iconColor = DropInTheme.colors.primaryColor,
                        text = stringResource(R.string.your_location),
                        onClick = onUseCurrentLocation
                    )
                }
                
                // Pin tint: open color for the starting point, close color for the destination
                val locationIconTint = if (searchType !is NavigationThings.SearchType.ChangeDes) {
                    DropInTheme.colors.openColor
                } else {
                    DropInTheme.colors.closeColor
                }
                SpecialActionItem(
                    icon = R.drawable.icon_pin_on_map,
                    iconColor = locationIconTint,
                    text = stringResource(R.string.pin_on_map),
                    onClick = onSelectLocationOnMap
                )
                
                // This gap appears only together with the action buttons.
                Spacer(modifier = Modifier.height(10.dp))
            }
            
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                // Content based on state
                if (isLoading) {
                    // Loading state
                    LoadingCircle(modifier = Modifier.align(Alignment.CenterHorizontally))
                } else {
                    // History takes priority: when any history exists, the results list is hidden
                    // even if pois are present, and the loading spinner overrides both.
                    if (histories.isNotEmpty()) {
                        // Search History
                        HistoryList(
                            histories,
                            materialPath = materialPath,
                            isPHToday = isPHToday, onHistoryItemClick = { poi ->
                                onPoiItemClick(poi, searchQuery)
                            })
                    } else {
                        // Load more is offered until the view model reports noMoreData; building
                        // names are not mapped here, so an empty map is passed.
                        Spacer(modifier = Modifier.height(6.dp))
                        // Search results list
                        PoiList(
                            poiInfos = pois,
                            buildingNameMap = emptyMap(),
                            onPoiItemClick = { poi ->
                                onPoiItemClick(poi, searchQuery)
                            },
                            onNeedLoadMore = onLoadMore,
                            showLoadMore = !noMoreData,
                            buildings = buildings,
                            materialPath = materialPath,
                            isPHToday = isPHToday,
                            onBuildingItemClick = { building ->
                                onBuildingItemClick(building, searchQuery)
                            }
                        )
                    }

                }
            }
        }
    )
}

/**
 * A full-width clickable item 48 dp tall with an icon and a label, followed by a divider. The
 * inner row takes weight 1f, so it fills the height left over after the divider.
 */
@Composable
private fun SpecialActionItem(
    @DrawableRes icon: Int,
    iconColor: androidx.compose.ui.graphics.Color,
    text: String,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = mainHorizontalPadding, vertical = 0.dp)
        ) {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = "",
                tint = iconColor
            )

            Spacer(modifier = Modifier.width(6.dp))

            Text(
                text = text,
                color = DropInTheme.colors.inputTextColor,
                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
            )
        }

        MyDivider()
    }
}
