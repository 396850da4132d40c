/*
 * Shows a bottom sheet that lists places for one category, optionally split into tabs, and keeps
 * the map in step with that list. SearchByCategoryScreen gets the view model from Koin, collects
 * its state and event flows, and passes the map controller to the view model and to three
 * side-effect helpers. FetchData starts loading, HandleFloor switches the map floor, and
 * HandlePoiMarkers draws the list as markers. SearchByCategoryMainContent then draws the header,
 * the tabs, and either a spinner or the list. Markers are cleared both on back press and when the
 * screen leaves composition.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.CancelButton
import com.bramerel.dropin.core.ui.component.LoadingCircle
import com.bramerel.dropin.core.ui.component.PoiList
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.SearchByCategoryViewModel
import com.bramerel.dropin.core.viewmodel.core.SearchThings
import org.koin.androidx.compose.koinViewModel

@Composable
private fun FetchData(
    things: SearchThings,
    model: SearchByCategoryViewModel
) {
    // 监听分类变化并开始获取数据
    LaunchedEffect(things.category) {
        // The effect restarts only when things.category changes, so new bounds ids with the same
        // category do not call start again.
        model.start(things.boundsBuildingId, things.boundsVenueId, things.category)
    }
}

@Composable
private fun HandleFloor(
    selectInfo: String?,
    mapController: IMapController
) {

    // 当选择的楼层信息变化时切换地图楼层
    LaunchedEffect(selectInfo) {
        // A null selectInfo leaves the current floor as it is. Each new non-null value switches
        // the floor once.
        if (selectInfo != null) {
            mapController.switchFloor(selectInfo)
        }
    }

}

@Composable
private fun HandlePoiMarkers(
    poiList: List<Poi>,
    mapController: IMapController,
    materialPath: String
) {
    // 当POI列表变化时更新地图上的标记
    LaunchedEffect(poiList) {
        // Every Poi becomes one marker built with materialPath. The array is spread as varargs, so
        // an empty list makes the same no-argument call used for clearing.
        val markers = poiList.map { it.toMarkers(materialPath) }.toTypedArray()
        mapController.updatePointAnnotations(*markers)
    }

    // 组件释放时清除地图上的所有POI标记
    DisposableEffect(Unit) {
        onDispose {
            mapController.updatePointAnnotations()
        }
    }
}

@Composable
private fun SearchByCategoryMainContent(
    titleName: String,
    poiList: List<Poi>,
    tabs: List<Pair<String, String>>,
    currentTabIndex: Int,
    isLoading: Boolean,
    currentFloorId: String?,
    isPHToday: Boolean,
    onPoiItemClick: (Poi) -> Unit,
    materialPath: String,
    onTabChange: (index: Int, tab: Pair<String, String>) -> Unit,
    onBack: () -> Unit
) {
    // The same onBack goes to backInterceptor and to CancelButton, so both ways out run one
    // handler.
    BottomSheetWrapper(
        backInterceptor = onBack
    ) {
        // 显示分类名称标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title all the width left over, which pushes CancelButton to the
            // end of the row.
            Text(
                text = titleName,
                modifier = Modifier.weight(1f),
                color = DropInTheme.colors.titleTextColor,
                style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold)
            )
            CancelButton(onBack)
        }

        Spacer(modifier = Modifier.height(14.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // The tab row and its 6dp gap appear only when there is at least one tab.
            if (tabs.isNotEmpty()) {
                Tabs(tabs, currentTabIndex, onTabChange)
                Spacer(modifier = Modifier.height(6.dp))
            }

            // While loading, the spinner takes the list's place instead of being drawn over it.
            if (isLoading) {
                LoadingCircle(modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                // An empty building-name map and showLoadMore = false mean the list shows only the
                // given items, with no paging control.
                PoiList(
                    poiInfos = poiList,
                    buildingNameMap = emptyMap(),
                    onPoiItemClick = onPoiItemClick,
                    showLoadMore = false,
                    materialPath = materialPath,
                    isPHToday = isPHToday
                )
            }

        }
    }
}


@Composable
fun SearchByCategoryScreen(
    searchThings: SearchThings,
    onPoiItemClick: (Poi) -> Unit,
    onBackPress: () -> Unit
) {
    val searchThingsViewModel = koinViewModel<SearchByCategoryViewModel>()

    // Content such as titles, tabs and places comes from state. The loading flag comes from the
    // separate event flow.
    val state by searchThingsViewModel.state.collectAsStateWithLifecycle()

    val event by searchThingsViewModel.event.collectAsStateWithLifecycle()

    val context = LocalDropInContext.current
    val mapController = context.mapController

    // 将地图控制器设置到ViewModel中
    searchThingsViewModel.setTheMapController(mapController)

    // Clearing the markers here empties the map before the caller navigates, without waiting for
    // the dispose effect.
    val onBackWrapper = {
        mapController.updatePointAnnotations()
        onBackPress()
    }

    // 调用各个处理函数
    FetchData(searchThings, searchThingsViewModel)
    // These helpers run on every recomposition, but their effects relaunch only when their keys
    // change.
    HandleFloor(state.selectInfo, mapController)
    HandlePoiMarkers(state.poiList, mapController, searchThings.config.materialPath)

    SearchByCategoryMainContent(
        titleName = state.titleName,
        poiList = state.poiList,
        isLoading = event.isLoading,
        tabs = state.tabs,
        currentTabIndex = state.currentTabIndex,
        currentFloorId = state.currentFloorId,
        isPHToday = state.isPHToday,
        onPoiItemClick = onPoiItemClick,
        materialPath = searchThings.config.materialPath,
        onTabChange = searchThingsViewModel::setCurrentTab,
        onBack = onBackWrapper
    )
}

/**
 * The built-in indicator and divider are removed, so each tab shows selection only through its own
 * animated background and text colours.
 */
@Composable
private fun Tabs(
    categoryList: List<Pair<String, String>>,
    selectedIndex: Int,
    onTabClick: (Int, Pair<String, String>) -> Unit
) {
    ScrollableTabRow(
        selectedTabIndex = selectedIndex,
        containerColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = {},
        divider = {}
    ) {
        // Only tab.first is shown as the label. The whole pair goes back through onTabClick.
        categoryList.forEachIndexed { index, tab ->
            val selected = index == selectedIndex
            Tab(
                selected = selected,
                onClick = { onTabClick(index, tab) },
                modifier = Modifier
                    .height(30.dp)
                    .padding(horizontal = 8.dp, vertical = 0.dp)
                    .clip(DropInTheme.shapes.buttonShape)
                    .background(
                        animateColorAsState(if (selected) DropInTheme.colors.tagBgSelected else DropInTheme.colors.tagBgUnSelected).value
                    )
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Text(
                        text = tab.first,
                        color = animateColorAsState(
                            if (selected) DropInTheme.colors.tagTextSelected else DropInTheme.colors.tagTextUnSelected
                        ).value,
                        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
                    )
                }
            }

        }
    }
}
