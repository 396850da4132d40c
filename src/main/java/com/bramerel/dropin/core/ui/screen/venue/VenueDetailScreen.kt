/*
 * Shows a venue's details in the bottom sheet and keeps the map in step with them.
 * VenueDetailScreen takes a VenueDetailViewModel scoped to the current ViewModelStoreOwner,
 * collects its state and event flows, and starts several effect composables: fetch the venue when
 * the route changes, frame the camera on the venue, add the permanent POI annotations, report the
 * entrance, and track whether the sheet is expanding. The zoom and POI effects share one pattern:
 * a state flag asks for map work, the effect does it, then calls back into the model (zoomed(),
 * addPermanentPoisDone()). VenueDetailMainContent draws the sheet from the collected state and
 * shows a load-failed message while the venue is null.
 */
package com.bramerel.dropin.core.ui.screen.venue

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.event.DataCollectionBean.Entrance
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.BuildingsHighLight
import com.bramerel.dropin.core.ui.component.CategoryButtonBox
import com.bramerel.dropin.core.ui.component.Address
import com.bramerel.dropin.core.ui.component.Contact
import com.bramerel.dropin.core.ui.component.Description
import com.bramerel.dropin.core.ui.component.DetailsSection
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.OpeningHour
import com.bramerel.dropin.core.ui.component.Photos
import com.bramerel.dropin.core.ui.component.ScrollableColumn
import com.bramerel.dropin.core.ui.component.SearchBar
import com.bramerel.dropin.core.ui.component.ShareButton
import com.bramerel.dropin.core.ui.component.ShopHighLight
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.component.Website
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.util.HandleBottomSheet
import com.bramerel.dropin.core.ui.util.ShowErrorToast
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getOpenStatus
import com.bramerel.dropin.core.utils.sort
import com.bramerel.dropin.core.utils.toPermanentPointAnnotation
import com.bramerel.dropin.core.viewmodel.VenueDetailViewModel
import com.bramerel.dropin.core.viewmodel.core.VenueThings
import org.koin.androidx.compose.koinViewModel

private const val TAG = "VenueDetailScreen"

/**
 * Entry composable for the venue detail route; it owns no UI of its own beyond wiring state,
 * effects and callbacks into VenueDetailMainContent.
 */
@Composable
fun VenueDetailScreen(venueThings: VenueThings,
                      onBuildingItemClick: (String) -> Unit,
                      onGetData: (Entrance) -> Unit,
                      onSearchBarClick: (String) -> Unit,
                      onCategoryButtonClick: (String, Pair<String, String>) -> Unit,
                      onDirection: (Venue) -> Unit,
                      onClose: () -> Unit,
                      onPoiClick: (Poi) -> Unit,
                      onShare: (Venue) -> Unit ={}) {
    val lifecycleOwner = LocalViewModelStoreOwner.current
    // koinViewModel is given this owner explicitly, so a missing owner fails fast with an
    // IllegalStateException carrying this message.
    checkNotNull(lifecycleOwner) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    // Scoping the model to the owner keeps the same instance, and its loaded venue, across
    // recompositions of this screen.
    val model = koinViewModel<VenueDetailViewModel>(viewModelStoreOwner = lifecycleOwner)
    val mapController = LocalDropInContext.current.mapController

    // Both flows are collected only while the lifecycle is at least STARTED, so state and event
    // hold their last values while the screen is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    val event by model.event.collectAsStateWithLifecycle()
    val bottomSheetState = LocalDropInContext.current.bottomSheetState
    // Remembered so the flag survives recomposition; it starts false and is written only by
    // HandleIconVisibility.
    val isIconVisible = remember { mutableStateOf(false) }
    HandleBottomSheet()
    //handle errors
    ShowErrorToast(model)

    // Keyed on the route object, so the fetch reruns only when a different route arrives, not on
    // every recomposition.
    FetchVenueData(
        route = venueThings.venueDetailTarget,
        model = model,
        permanentlyShowPois = venueThings.config.permanentlyDisplayedCategory
    )
    HandleIconVisibility(isIconVisible, bottomSheetState)
    HandleGetDataCallback(state.venue, onGetData)
    ZoomToVenue(state.needToZoom, state.venue, mapController, model)
    ShowPermanentPois(
        needToAddPermanentPois = state.needToAddPermanentPois,
        permanentlyShowPois = state.permanentlyShowPois,
        controller = mapController,
        viewModel = model,
        materialPath = venueThings.config.materialPath
    )

    VenueDetailMainContent(
        isLoading = event.isLoading,
        isShowIcon = isIconVisible.value,
        venue = state.venue,
        categories = state.categories,
        shops = state.shops,
        isPHToday = state.isPHToday,
        config = venueThings.config,
        onBuildingItemClick = onBuildingItemClick,
        onSearchBarClick = onSearchBarClick,
        onCategoryButtonClick = onCategoryButtonClick,
        onDirection = onDirection,
        onPoiClick = onPoiClick,
        onClose = onClose,
        onShare = onShare
    )

}

@Composable
private fun ZoomToVenue(
    needToZoom: Boolean,
    venue: Venue?,
    controller: IMapController,
    viewModel: VenueDetailViewModel
) {
    // Restarts whenever needToZoom or the venue changes; the check inside means a restart with the
    // flag off or no venue does nothing.
    LaunchedEffect(needToZoom, venue) {
        if (needToZoom && venue != null) {
            // The bbox corners give the north-east point (maxLat, maxLon) and south-west point
            // (minLat, minLon); e.g. lat 22.30–22.31 and lon 114.17–114.18 yield a box from
            // (22.30, 114.17) to (22.31, 114.18).
            val bounds = LatLngBounds.Builder()
                .include(LatLng(venue.bbox.maxLat, venue.bbox.maxLon))
                .include(LatLng(venue.bbox.minLat, venue.bbox.minLon))
                .build()
            // 移动相机
            controller.moveCameraByBounds(bounds)
            // The venue is switched only after the camera move has been requested, using the same
            // venue as the bounds.
            controller.switchVenue(venue.id)
            // Reports the finished zoom to the model; because needToZoom is an effect key, a later
            // change of that flag restarts this effect.
            viewModel.zoomed()
        }
    }
}

@Composable
private fun FetchVenueData(
    route: VenueDetailRoute?,
    model: VenueDetailViewModel,
    permanentlyShowPois: List<String>?
) {
    // A null route skips the fetch; the configured permanent category list is passed through
    // as-is, null included.
    LaunchedEffect(route) {
        route?.let {
            model.getVenueDetail(it.venueId, permanentlyShowPois)
        }
    }
}

@Composable
private fun HandleIconVisibility(
    isIconVisible: MutableState<Boolean>,
    bottomSheetState: MyBottomSheetState
) {
    // Recomputed whenever the sheet's target value changes; the icon is shown only when the target
    // is EXPAND and hidden for every other section.
    LaunchedEffect(bottomSheetState.targetValue) {
        isIconVisible.value = bottomSheetState.targetValue == TriSectionBottomSheetState.EXPAND
    }
}

@Composable
private fun HandleGetDataCallback(
    venue: Venue?,
    onGetData: (Entrance) -> Unit
) {
    // Fires once per distinct venue value and never for null; the venue id is passed as both
    // arguments of Entrance.newInstance.
    LaunchedEffect(venue) {
        venue?.let { onGetData(Entrance.newInstance(it.id, it.id)) }
    }
}

@Composable
private fun ShowPermanentPois(
    needToAddPermanentPois: Boolean,
    permanentlyShowPois: List<Poi>,
    controller: IMapController,
    viewModel: VenueDetailViewModel,
    materialPath: String
) {
    // An empty list skips both the map call and the acknowledgement, so addPermanentPoisDone is
    // called only after annotations were actually added.
    LaunchedEffect(needToAddPermanentPois, permanentlyShowPois) {
        if (needToAddPermanentPois && permanentlyShowPois.isNotEmpty()) {
            // Each Poi becomes one permanent annotation whose icon resolution uses the configured
            // materialPath.
            controller.addPermanentPointAnnotations(permanentlyShowPois.map { poi ->
                poi.toPermanentPointAnnotation(materialPath)
            })
            viewModel.addPermanentPoisDone()
        }
    }
}

@Composable
private fun VenueDetailMainContent(
    isLoading: Boolean, isShowIcon:Boolean, venue: Venue?, categories: List<Pair<IconUrls, Pair<String, String>>>,
    shops: List<Poi>, isPHToday: Boolean, config: DIConfig,
    onBuildingItemClick: (String) -> Unit,
    onSearchBarClick: (String) -> Unit,
    onCategoryButtonClick: (String, Pair<String, String>) -> Unit,
    onDirection: (Venue) -> Unit,
    onPoiClick: (Poi) -> Unit,
    onClose: () -> Unit,
    onShare: (Venue) -> Unit
) {
    // The back interceptor and the sheet's close path both go to onClose.
    BottomSheetWrapper(
        backInterceptor = onClose,
        isLoading = isLoading
    ) {
        // With no venue only the failure text is drawn; the labelled return ends the content
        // lambda before any venue field is read.
        if (venue == null) {
            Text(
                stringResource(R.string.load_failed),
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            return@BottomSheetWrapper
        }

        // Resolved once and reused by the title and the details section so both show the same
        // address.
        val address = venue.getAddressWithLocale()

        // The name falls back to an empty string; the venue icon is passed only while the sheet is
        // expanding, otherwise the title gets null.
        TitleBox(
            venue.getNameWithLocale() ?: "",
            address?.getDisplayString(),
            if (isShowIcon) venue.icon?.getFullPoiPhotoUrl() else null,
            venue.getOpenStatus(isPHToday),
            null,
            onLeftArrowPress = if (config.showVenueBackIcon) onClose  else null
        )

        Row(
            modifier = Modifier
                .padding(horizontal = mainHorizontalPadding, vertical = 0.dp)
        ) {
            // weight(1f) lets the search bar take all width left after the optional share button
            // and its 12dp gap.
            SearchBar(
                onSearchBarClick = { onSearchBarClick(venue.id) },
                modifier = Modifier.weight(1f)
            )
            if(config.shareButtonDisplay) {
                Spacer(modifier = Modifier.width(12.dp))
                ShareButton(onClick = {onShare(venue)})
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Everything below the search row scrolls, while the title and search bar stay fixed above
        // it.
        ScrollableColumn(scrollState = rememberScrollState()) {
            // Each category click is forwarded with this venue's id plus the clicked category
            // pair.
            CategoryButtonBox(
                categorySet = categories,
                onCategoryButtonClick = { onCategoryButtonClick(venue.id, it) })
            val photos = venue.photos
            if (photos != null) {
                // Only the large size of each photo is used; entries whose full URL comes back
                // null are dropped by mapNotNull.
                Photos(photos.mapNotNull { photo ->
                    photo.photoSizes.large?.url.getFullPoiPhotoUrl()
                }, 20.dp, 0.dp)
            }
            val description = venue.getDescriptionWithLocale()
            if (description != null)
                Description(description,
                    PaddingValues(start = mainHorizontalPadding, top = 10.dp, end = mainHorizontalPadding))
            Spacer(modifier = Modifier.height(20.dp))
            // The shop block and its trailing spacer are drawn only for a non-empty list; the
            // title prefers the configured localized name, else the default string.
            if (shops.isNotEmpty()) {
                ShopHighLight(shops = shops,
                    title = config.venueHighLightShopTitle?.nameWithLocale?:stringResource(R.string.shop_highlights),
                    isPHToday = isPHToday
                ) { onPoiClick(it) }
                Spacer(modifier = Modifier.height(20.dp))
            }
            // Skipped for single-building venues even when the list is enabled, since it needs
            // more than one building.
            if (config.buildingListDisplay && venue.buildings.size > 1) {
                // Keyed on the venue, so the sort against the default building runs again only
                // when the venue changes.
                BuildingsHighLight(buildings = remember(
                    venue
                ) {
                    venue.buildings.sort(
                        venue.defaultBuilding
                    )
                },
                    title = config.buildingTitle?.nameWithLocale?:stringResource(R.string.buildings_under_this_venue),
                    materialPath = config.materialPath) {
                    onBuildingItemClick(
                        it.id
                    )
                }
                // heightIn sets only a 20dp minimum, so the spacer may grow if its parent gives it
                // more room.
                Spacer(modifier = Modifier.heightIn(min = 20.dp))
            }
            DetailsSection {
                // Reuses the address resolved above rather than looking it up again.
                Address(address?.getDisplayString(), null)
                Contact(venue.phone)
                // The website label is a formatted string built from the venue's localized name,
                // empty when that name is null.
                Website(name = stringResource(R.string.website_name, venue.getNameWithLocale() ?: ""), website = venue.website)
                OpeningHour(hours = venue.openingHours, isOpen = venue.getOpenStatus(isPHToday))
            }
        }
    }
}
