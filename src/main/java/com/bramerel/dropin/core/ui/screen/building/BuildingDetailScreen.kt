/*
 * Shows details of one building in a bottom sheet next to the map. The public screen gets its view
 * model from Koin and collects its state and event flows. It then runs helper effects keyed on the
 * route target or on the loaded building: these fetch the building's details, report an entrance
 * data-collection event, and move or switch the map. A private content composable draws what has
 * been loaded, and every user action goes back to the caller through the callbacks it receives.
 */
package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.event.DataCollectionBean
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.component.CategoryButtonBox
import com.bramerel.dropin.core.ui.component.DetailsSection
import com.bramerel.dropin.core.ui.component.Address
import com.bramerel.dropin.core.ui.component.Contact
import com.bramerel.dropin.core.ui.component.DirectionButton
import com.bramerel.dropin.core.ui.component.Description
import com.bramerel.dropin.core.ui.component.OpeningHour
import com.bramerel.dropin.core.ui.component.Photos
import com.bramerel.dropin.core.ui.component.ScrollableColumn
import com.bramerel.dropin.core.ui.component.SearchButton
import com.bramerel.dropin.core.ui.component.ShareButton
import com.bramerel.dropin.core.ui.component.ShopHighLight
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.Website
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.util.HandleBottomSheet
import com.bramerel.dropin.core.ui.util.ShowErrorToast
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getBuildingNameWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.viewmodel.BuildingDetailViewModel
import com.bramerel.dropin.core.viewmodel.core.BuildingThings
import org.koin.androidx.compose.koinViewModel

private const val TAG = "BuildingDetailScreen"


/**
 * Stateless renderer that gets all data and callbacks as parameters. Both the sheet's back
 * interceptor and the title's close button pass the current building to onBackPress, and that
 * building can be null.
 */
@Composable
private fun BuildingDetailMainContent(
    isLoading: Boolean,
    indoorBuildingInfo: Building?,
    categories: List<Pair<IconUrls, Pair<String, String>>>,
    shops: List<Poi>,
    isPHToday: Boolean,
    diConfig: DIConfig,
    onSearchBarClick: (String) -> Unit,
    onBackPress: (Building?) -> Unit,
    onCategoryButtonClick: (String, Pair<String, String>) -> Unit,
    onDirection: (Building) -> Unit,
    onPoiClick: (Poi) -> Unit,
    onShare: (Building) -> Unit,
    onAddressClick: (Building) -> Unit,
) {
    BottomSheetWrapper(
        backInterceptor = { onBackPress(indoorBuildingInfo) },
        isLoading = isLoading
    ) {
        // With no building, only the failure text is shown. The early return skips everything
        // below, so all later uses can treat indoorBuildingInfo as non-null through smart casting.
        if (indoorBuildingInfo == null) {
            Text(
                text = stringResource(R.string.load_failed),
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            return@BottomSheetWrapper
        }

        // The title prefers the building-specific localized name and falls back to the general
        // localized name. The subtitle is null when there is no localized address.
        TitleBox(
            title = indoorBuildingInfo.getBuildingNameWithLocale()
                ?: indoorBuildingInfo.getNameWithLocale(),
            subTitle = indoorBuildingInfo.getAddressWithLocale()?.getDisplayString(),
            onClosePress = {
                onBackPress(indoorBuildingInfo)
            },
        )

        Row(
            modifier = Modifier.padding(horizontal = mainHorizontalPadding, vertical = 0.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The weight of 1f lets the direction button fill the width left over, while the
            // search and share buttons keep their own size.
            DirectionButton(Modifier.weight(1f)) {
                onDirection(indoorBuildingInfo)
            }
            Spacer(Modifier.width(12.dp))

            // Search is scoped by the building's venueId, while category clicks below pass its
            // buildingId.
            SearchButton(onClick = { onSearchBarClick(indoorBuildingInfo.venueId) })
            // The share button and the spacer before it are added only when the config enables
            // sharing, so no gap is left at the end of the row otherwise.
            if (diConfig.shareButtonDisplay) {
                Spacer(Modifier.width(12.dp))
                ShareButton(onClick = { onShare(indoorBuildingInfo) })
            }

        }
        Spacer(Modifier.height(20.dp))

        ScrollableColumn(
            scrollState = rememberScrollState(),
            modifier = Modifier.fillMaxWidth()
        ) {

            // Each category pair chosen in the box is forwarded together with this building's id.
            CategoryButtonBox(
                categorySet = categories,
                onCategoryButtonClick = {
                    onCategoryButtonClick(indoorBuildingInfo.buildingId, it)
                })

            // Each photo's large-size URL is resolved through getFullPoiPhotoUrl, and mapNotNull
            // drops entries where that gives null. The section is skipped only when the building
            // has no photo list at all.
            indoorBuildingInfo.photos?.mapNotNull { it.photoSizes.large?.url.getFullPoiPhotoUrl() }
                ?.let {
                    Photos(
                        it,
                        20.dp,
                        0.dp
                    )
                }


            // The description block appears only when a localized description exists, and it is
            // padded to match the screen's horizontal margins.
            indoorBuildingInfo.getDescriptionWithLocale()?.let { description ->
                Description(
                    description,
                    PaddingValues(
                        start = mainHorizontalPadding,
                        top = 10.dp,
                        end = mainHorizontalPadding
                    )
                )
            }

            Spacer(Modifier.height(20.dp))
            // Shop highlights and their trailing spacer are drawn only for a non-empty list. The
            // title comes from the config's localized name, or from the string resource when the
            // config has none.
            if (shops.isNotEmpty()) {
                ShopHighLight(
                    shops = shops,
                    title = diConfig.venueHighLightShopTitle?.nameWithLocale
                        ?: stringResource(R.string.shop_highlights),
                    isPHToday = isPHToday,
                    onClick = { onPoiClick(it) }
                )
                Spacer(Modifier.height(20.dp))
            }

            Spacer(Modifier.height(20.dp))

            // The address row shows the localized display address and reports clicks with the
            // whole building.
            DetailsSection {
                Address(indoorBuildingInfo.getAddressWithLocale()?.getDisplayString(), null) {
                    onAddressClick(indoorBuildingInfo)
                }

                Contact(phone = null)

                Website("", null)

                OpeningHour(
                    hours = null
                )
            }
        }
    }

}

/**
 * Entry point of the screen. Each helper below is keyed on one value, so it runs when that value
 * first appears and again only when it changes, not on every recomposition.
 */
@Composable
fun BuildingDetailScreen(
    buildingThings: BuildingThings,
    onGetData: (DataCollectionBean.Entrance) -> Unit,
    onSearchBarClick: (String) -> Unit,
    onBackPress: (Building?) -> Unit,
    onCategoryButtonClick: (String, Pair<String, String>) -> Unit,
    onDirection: (Building) -> Unit,
    onPoiClick: (Poi) -> Unit,
    onShare: (Building) -> Unit = {},
    onAddressClick: (Building) -> Unit
) {
    // The state flow supplies building info, categories, shops and the public-holiday flag. The
    // event flow supplies the loading flag.
    val viewModel: BuildingDetailViewModel = koinViewModel()
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    val uiEvent by viewModel.event.collectAsStateWithLifecycle()

    // The map controller comes from the composition local and is passed to the map effects in
    // SwitchBuilding.
    val mapController = LocalDropInContext.current.mapController

    HandleBottomSheet()

    // Keyed on the route target, so a new target triggers a new fetch.
    FetchBuildingData(buildingThings.buildingDetailTarget, viewModel)

    ShowErrorToast(viewModel)

    // The data callback and the map switch are both keyed on the loaded building. They do nothing
    // while it is null and run once for each distinct building.
    HandleGetDataCallback(uiState.buildingInfo, onGetData)

    SwitchBuilding(uiState.buildingInfo, mapController, buildingThings.buildingDetailTarget?.fitBounds)

    BuildingDetailMainContent(
        isLoading = uiEvent.isLoading,
        indoorBuildingInfo = uiState.buildingInfo,
        categories = uiState.categories,
        shops = uiState.shops,
        isPHToday = uiState.isPHToday,
        diConfig = buildingThings.config,
        onSearchBarClick = onSearchBarClick,
        onBackPress = onBackPress,
        onCategoryButtonClick = onCategoryButtonClick,
        onDirection = onDirection,
        onPoiClick = onPoiClick,
        onShare = onShare,
        onAddressClick = onAddressClick,
    )

}

//region State Holders
@Composable
private fun FetchBuildingData(
    route: BuildingDetailRoute?,
    model: BuildingDetailViewModel
) {
    // The building id is set on the model before the load is requested. A null route does nothing.
    LaunchedEffect(route) {
        route?.let {
            model.currentBuildingId = it.buildingId
            model.getBuildingDetail()
        }
    }
}

@Composable
private fun HandleBuildingMarker(
    building: Building?,
    controller: IMapController
) {
    // Adds a marker at the building's label centre, passed as a lat/lon pair. When the building
    // changes or the composable leaves, onDispose runs before any new marker is added. It calls
    // removeBuildingMarker even if no marker was added because the building was null.
    DisposableEffect(building) {
        building?.let {
            controller.addCurrentBuildingMarker(
                it.labelCenter.let { pos -> pos.lat to pos.lon }
            )
        }
        onDispose {
            controller.removeBuildingMarker()
        }
    }
}

@Composable
private fun HandleGetDataCallback(
    building: Building?,
    onGetData: (DataCollectionBean.Entrance) -> Unit
) {
    // Builds an Entrance event from the building's venueId and buildingId, once for each distinct
    // loaded building.
    LaunchedEffect(building) {
        building?.let {
            onGetData(
                DataCollectionBean.Entrance.newInstance(
                    it.venueId,
                    it.buildingId
                )
            )
        }
    }
}

@Composable
private fun SwitchBuilding(
    building: Building?,
    controller: IMapController,
    fitBounds: Boolean?
) {
    // When fitBounds is set, the camera is moved to the bbox before the building is switched. For
    // example, maxLat 22.30 and maxLon 114.17 with minLat 22.29 and minLon 114.16 give bounds
    // whose two opposite corners are those points. The building is switched whether or not bounds
    // were fitted.
    LaunchedEffect(building) {
        if (building == null) return@LaunchedEffect

        if (fitBounds!!) {
            val bounds = LatLngBounds.Builder()
                .include(LatLng(building.bbox.maxLat, building.bbox.maxLon))
                .include(LatLng(building.bbox.minLat, building.bbox.minLon))
                .build()
            controller.moveCameraByBounds(bounds)
        }
        controller.switchBuilding(building.buildingId)
    }
}
//endregion
