package com.bramerel.dropin.core.ui.screen.selector

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.ui.component.MyDivider
import com.bramerel.dropin.core.ui.component.TextWithCaption
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getBuildingNameWithLocale
import com.bramerel.dropin.core.viewmodel.BuildingSelectorViewModel
import com.bramerel.dropin.core.viewmodel.FloorSelectorViewModel
import com.bramerel.dropin.core.viewmodel.core.BramerelDropInViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.androidx.compose.koinViewModel

/**
 * The floors of the building on the map, highest first, each with the icons of the categories
 * found on it; tapping a floor shows it on the map and closes the selector. In a venue of several
 * buildings the buildings are listed above: tapping one switches the map to it, and tapping the
 * selected building's name opens its detail (onBuildingClick with its id).
 */
@Composable
fun FloorSelectorScreen(
    mapController: IMapController?,
    viewModel: BramerelDropInViewModel,
    onBuildingClick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val floorViewModel: FloorSelectorViewModel = koinViewModel()
    val buildingViewModel: BuildingSelectorViewModel = koinViewModel()
    val state by floorViewModel.state.collectAsStateWithLifecycle()
    val buildingState by buildingViewModel.state.collectAsStateWithLifecycle()
    val currentBuilding by (mapController?.currentBuilding ?: MutableStateFlow(null)).collectAsState()
    val currentFloor by (mapController?.currentFloor ?: MutableStateFlow(null)).collectAsState()
    val materialPath = viewModel.config.materialPath

    LaunchedEffect(currentBuilding) {
        floorViewModel.refreshFloorItemInfos(currentBuilding, materialPath)
        floorViewModel.fetchBuildingData(currentBuilding)
        currentBuilding?.let { buildingViewModel.getBuildings(it.venueId) }
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(DropInTheme.colors.backgroundColor, DropInTheme.shapes.bottomSheetShape)
                .padding(vertical = 12.dp)
        ) {
            state.selectedBuilding?.let { selected ->
                TextWithCaption(
                    modifier = Modifier.padding(horizontal = mainHorizontalPadding),
                    text = selected.getBuildingNameWithLocale(),
                    caption = "",
                    onClick = {
                        onBuildingClick(selected.id)
                        onDismiss()
                    }
                )
            }
            if (state.needToShowBuildingSection && viewModel.config.buildingListDisplay) {
                LazyRow(contentPadding = PaddingValues(horizontal = mainHorizontalPadding, vertical = 8.dp)) {
                    items(buildingState.buildings) { building ->
                        val selected = building.id == state.selectedBuilding?.id
                        Text(
                            text = building.getBuildingNameWithLocale(),
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .background(
                                    if (selected) DropInTheme.colors.primaryColor else DropInTheme.colors.inputBgColor,
                                    DropInTheme.shapes.buttonShape
                                )
                                .clickable {
                                    floorViewModel.updateSelectedBuilding(building)
                                    mapController?.switchBuilding(building.id)
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            color = if (selected) DropInTheme.colors.primaryContentColor else DropInTheme.colors.titleTextColor,
                            style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold)
                        )
                    }
                }
            }
            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                items(state.floorItemInfos) { item ->
                    val isCurrent = item.floorInfo.id == currentFloor?.id
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (isCurrent) DropInTheme.colors.floorSelectorCurrentColor else DropInTheme.colors.backgroundColor)
                            .clickable {
                                mapController?.switchFloor(item.floorInfo.id)
                                onDismiss()
                            }
                            .padding(horizontal = mainHorizontalPadding, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = item.floorInfo.code,
                            modifier = Modifier.width(56.dp),
                            color = if (isCurrent) DropInTheme.colors.floorSelectorCurrentTextColor else DropInTheme.colors.titleTextColor,
                            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold)
                        )
                        // One icon per category found on the floor.
                        item.categoryUrls.keys.forEach { url ->
                            AsyncImage(model = url, contentDescription = "", modifier = Modifier.size(20.dp))
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                    }
                    MyDivider()
                }
            }
        }
    }
}
