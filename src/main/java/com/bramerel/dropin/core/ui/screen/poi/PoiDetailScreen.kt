/*
 * Shows the detail panel for one point of interest inside the shared bottom sheet, with its
 * address, open status, buttons, photos, description, events and detail rows. The screen asks the
 * view model to load data for the routed target, then reads state and loading flags from it. Once
 * a POI arrives, side effects report an entrance record through the callback and point the map at
 * the POI with its markers. What the body shows, and in what order, comes from the DIConfig flags
 * and lists in poiThings.config. Events appear as a horizontal pager of cards, and each card picks
 * a video, a banner image or no media.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.event.DataCollectionBean
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.videoFixHeight
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.ScrollableColumn
import com.bramerel.dropin.core.ui.component.MyBottomSheetState
import com.bramerel.dropin.core.ui.component.Title
import com.bramerel.dropin.core.ui.component.VideoPlayer
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.util.ShowErrorToast
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.applyHtmlTag
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.PoiDetailViewModel
import com.bramerel.dropin.core.viewmodel.core.PoiThings
import androidx.media3.datasource.cache.Cache
import androidx.compose.foundation.pager.rememberPagerState
import com.bramerel.dropin.core.ui.component.Address
import com.bramerel.dropin.core.ui.component.Contact
import com.bramerel.dropin.core.ui.component.Description
import com.bramerel.dropin.core.ui.component.DetailsSection
import com.bramerel.dropin.core.ui.component.DirectionButton
import com.bramerel.dropin.core.ui.component.Email
import com.bramerel.dropin.core.ui.component.OpenAndDistanceRow
import com.bramerel.dropin.core.ui.component.OpeningHour
import com.bramerel.dropin.core.ui.component.Photos
import com.bramerel.dropin.core.ui.component.ServiceHours
import com.bramerel.dropin.core.ui.component.ShareButton
import com.bramerel.dropin.core.ui.component.SpecialHours
import com.bramerel.dropin.core.ui.component.Website
import com.bramerel.dropin.core.utils.getOpenStatus
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

@Composable
fun PoiDetailScreen(
    poiThings: PoiThings,
    onGetData: (DataCollectionBean.Entrance) -> Unit,
    onBackPress: (Poi?) -> Unit,
    onDirectionClick: (Poi) -> Unit,
    onShareClick: (Poi) -> Unit,
    onAddressClick: (Poi) -> Unit,
    onEventClick: (Event) -> Unit
) {
    // The view model comes from Koin, and both flows are collected with lifecycle awareness, so
    // collection pauses while the host lifecycle is below the started state.
    val model = koinViewModel<PoiDetailViewModel>()
    val uiState by model.state.collectAsStateWithLifecycle()
    val event by model.event.collectAsStateWithLifecycle()
    // The map controller and bottom sheet state are shared through the composition local, not
    // passed as parameters, so this screen drives objects that other screens also use.
    val mapController = LocalDropInContext.current.mapController
    val bottomSheetState = LocalDropInContext.current.bottomSheetState

    ShowErrorToast(model)
    HandleBottomSheet(bottomSheetState)
    // The helpers below work as a chain. Fetching starts the load for the target, and the POI that
    // comes back in uiState then triggers the data callback and the map updates. None of them
    // depends on call order within this composition, because each one is keyed on its own input.
    FetchPoiData(poiThings.poiDetailTarget, model)
    HandleGetDataCallback(uiState.poiInfo, onGetData)
    HandlePoiOnMap(mapController, uiState.poiInfo, poiThings.config.materialPath)
    PoiDetailMainContent(
        isLoading = event.isLoading,
        buildingInfo = uiState.buildingInfo,
        poiInfo = uiState.poiInfo,
        categoryString = uiState.categoryString,
        events = uiState.events,
        isPHToday = uiState.isPHToday,
        config = poiThings.config,
        onBackPress = onBackPress,
        onDirectionClick = onDirectionClick,
        onShareClick = onShareClick,
        onAddressClick = onAddressClick,
        onEventClick = onEventClick
    )
}

// 处理底部面板状态
@Composable
private fun HandleBottomSheet(bottomSheetState: MyBottomSheetState) {
    // The Unit key runs this once, when the screen enters composition. It does not run again on
    // recomposition or when the POI changes.
    LaunchedEffect(Unit) {
        bottomSheetState.half()
    }
}

// 获取POI数据
@Composable
private fun FetchPoiData(target: PoiDetailRoute?, viewModel: PoiDetailViewModel) {
    // The effect is keyed on the target, so a new route target cancels the previous coroutine and
    // requests again. A null target starts no request.
    LaunchedEffect(target) {
        if (target != null) {
            viewModel.getBuildingInfo(target)
        }
    }
}

// 处理数据收集回调
@Composable
private fun HandleGetDataCallback(poiInfo: Poi?, onGetData: (DataCollectionBean.Entrance) -> Unit) {
    // Keys are compared by equality, so the entrance record is sent once for each distinct POI
    // value. If uiState hands back an equal Poi, nothing is sent again.
    LaunchedEffect(poiInfo) {
        if (poiInfo != null) {
            onGetData(
                DataCollectionBean.Entrance.newInstance(
                    poiInfo.venueId,
                    poiInfo.poiId
                )
            )
        }
    }
}

// 处理地图相关操作
@Composable
private fun HandlePoiOnMap(mapController: IMapController, poiInfo: Poi?, materialPath: String) {
    // Moving the camera comes before the marker update inside the same coroutine. A new POI value
    // restarts both steps.
    LaunchedEffect(poiInfo) {
        if (poiInfo != null) {
            mapController.moveToPoi(poiInfo)
            mapController.updatePointAnnotations(poiInfo.toMarkers(materialPath))
        }
    }

    // This is registered once for the screen's lifetime. When the screen leaves composition, the
    // controller's annotations are updated with no argument, so the markers set above are not left
    // as they were.
    DisposableEffect(Unit) {
        onDispose {
            mapController.updatePointAnnotations()
        }
    }
}

// POI详情主体内容
@Composable
private fun PoiDetailMainContent(
    isLoading: Boolean,
    buildingInfo: Building?,
    poiInfo: Poi?,
    categoryString: String?,
    events: List<Event>,
    isPHToday: Boolean,
    config: DIConfig,
    onBackPress: (Poi?) -> Unit,
    onDirectionClick: (Poi) -> Unit,
    onShareClick: (Poi) -> Unit,
    onAddressClick: (Poi) -> Unit,
    onEventClick: (Event) -> Unit
) {
    // This is null whenever buildingInfo is null, whatever poiInfo holds. For example, floor "3F"
    // with building name "Tower A" gives "3F, Tower A".
    val address = buildingInfo?.let {
        "${poiInfo?.floor}, ${it.getNameWithLocale()}"
    }
    // A system back press and the title's back arrow both report the current POI, which may still
    // be null while loading.
    BottomSheetWrapper(
        backInterceptor = { onBackPress(poiInfo) },
        isLoading = isLoading
    ) {
        val scrollState = rememberScrollState()
        // derivedStateOf makes readers recompose only when the boolean flips at the top of the
        // list, not on every pixel of scroll.
        val showIcon by remember {
            derivedStateOf {
                scrollState.value > 0
            }
        }
        // The POI icon appears in the title only after the list has scrolled away from zero. At
        // offset 0 the title passes a null icon.
        Title(
            title = poiInfo?.nameWithLocale ?: "",
            icon = if (showIcon) getFullPoiPhotoUrl(poiInfo?.icon) else null,
            onBackPress = { onBackPress(poiInfo) }
        )
        // The same scrollState drives both this column and showIcon, which is what ties the title
        // icon to scrolling.
        ScrollableColumn(
            scrollState = scrollState
        ) {
            contentBody(
                config = config,
                poiInfo = poiInfo,
                events = events,
                onEventClick = onEventClick,
                address = address,
                categoryString = categoryString,
                isPHToday = isPHToday,
                onDirectionClick = onDirectionClick,
                onShareClick = onShareClick,
                onAddressClick = onAddressClick,
            )
        }
    }
}

// POI详情正文：地址、分类、营业状态、按钮、照片、描述、活动与详情
@Composable
private fun contentBody(
    config: DIConfig,
    poiInfo: Poi?,
    events: List<Event>,
    onEventClick: (Event) -> Unit,
    address: String?,
    categoryString: String?,
    isPHToday: Boolean,
    onDirectionClick: (Poi) -> Unit,
    onShareClick: (Poi) -> Unit,
    onAddressClick: (Poi) -> Unit,
) {
    // Header column: address, category and open status
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = mainHorizontalPadding + 40.dp, end = mainHorizontalPadding, bottom = 20.dp)
    ) {
        // This is limited to one line with an ellipsis, so a long floor-and-building string never
        // pushes the category and status rows down.
        Text(
            text = address ?: "",
            color = DropInTheme.colors.titleTextColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
        )
        // The category text and the 6 gap above it appear only for a non-null category.
        if (categoryString != null) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = categoryString,
                color = DropInTheme.colors.subTitleTextColor,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
            )
        }
        // This gap stays even when the category is hidden, so the status row always keeps a 6dp
        // gap above it.
        Spacer(modifier = Modifier.height(6.dp))
        // Open status depends on the Description entry, not a separate flag.
        val openStatus = if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Description) && poiInfo != null) {
            poiInfo.getOpenStatus(isPHToday)
        } else null
        // The second argument is always null here, so only the open status from the line above is
        // passed.
        OpenAndDistanceRow(openStatus, null)
    }
    // Directions and Share buttons; with no POI, the taps do nothing.
    Row(modifier = Modifier.padding(horizontal = mainHorizontalPadding, vertical = 0.dp)) {
        // Weight 1 gives the direction button all the row width that the optional share button and
        // its 12dp spacer leave free.
        DirectionButton(Modifier.weight(1f)) { poiInfo?.let { onDirectionClick(it) } }
        if (config.shareButtonDisplay) {
            Spacer(modifier = Modifier.width(12.dp))
            ShareButton(onClick = { poiInfo?.let { onShareClick(it) } })
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    // Photos: each uses the first size present, large, then original, then small.
    if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Photos)) {
        // For example, a photo with no large size but an original URL uses the original. If all
        // three sizes are null, or there is no URL to resolve, the entry becomes an empty string
        // rather than being dropped, so the list keeps one entry per photo. A null POI or a null
        // photo list gives an empty list.
        val photoUrls = poiInfo?.photos?.map { photo ->
            val sizes = photo.photoSizes
            (sizes.large ?: sizes.original ?: sizes.small)?.url.getFullPoiPhotoUrl() ?: ""
        } ?: emptyList()
        // This is called whenever the Photos flag is set, even when the list is empty.
        Photos(photoUrls, 0.dp)
    }
    // `descriptions` takes priority; the plain field is used only when it is non-empty.
    if (poiInfo != null && config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Description)) {
        // If descriptions is non-null, the localized value is used as it is, with no empty check.
        // The empty check applies only to the plain description field.
        val description = if (poiInfo.descriptions != null) poiInfo.descriptionWithLocale
        else poiInfo.description?.takeIf { it.isNotEmpty() }
        // When no description survives the checks, the 7dp and 15dp spacers around it are skipped
        // as well.
        if (description != null) {
            Spacer(modifier = Modifier.height(7.dp))
            Description(description)
            Spacer(modifier = Modifier.height(15.dp))
        }
    }
    // The pager is composed only for a non-empty list. A configured title overrides the default
    // string resource.
    if (events.isNotEmpty()) {
        EventPager(config.evenTitle?.nameWithLocale, events, onEventClick)
    }
    // Detail rows in the order of config.poiDetails
    if (config.showPoiDetail) {
        // The extra 20dp gap is added only when no event pager sits above the details.
        if (events.isEmpty()) {
            Spacer(modifier = Modifier.height(20.dp))
        }
        DetailsSection {
            // Rows appear in the order of config.poiDetails. A repeated entry renders its row
            // again, and an entry absent from the list is not shown.
            config.poiDetails.forEach {
                when (it) {
                    DIConfig.PoiDetailInfo.Address -> Address(
                        address, null, address?.let { poiInfo?.let { poi -> { onAddressClick(poi) } } }
                    )
                    DIConfig.PoiDetailInfo.Phone -> Contact(poiInfo?.phone)
                    DIConfig.PoiDetailInfo.Website -> Website(
                        stringResource(R.string.website_name, poiInfo?.nameWithLocale ?: ""),
                        poiInfo?.website
                    )
                    DIConfig.PoiDetailInfo.Email -> Email(poiInfo?.email)
                    // The open status is worked out again here from isPHToday, without the
                    // Description check used for the header, so this row can show a status even
                    // when the header does not.
                    DIConfig.PoiDetailInfo.OpeningHours -> OpeningHour(
                        poiInfo?.openingHours,
                        poiInfo?.getOpenStatus(isPHToday)
                    )
                    // One row is composed for each special-hours entry. A null POI or a null list
                    // composes nothing.
                    DIConfig.PoiDetailInfo.SpecialHours -> poiInfo?.specialHours?.forEach { sh -> SpecialHours(sh) }
                    DIConfig.PoiDetailInfo.ServiceHours -> poiInfo?.serviceHours?.forEach { sh -> ServiceHours(sh) }
                    else -> {}
                }
            }
        }
    }
}

// 活动横向翻页列表
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EventPager(
    customTitle: String?,
    events: List<Event>,
    onEventClick: (Event) -> Unit
) {
    // BoxWithConstraints measures the width given to it, so each event card can be sized from the
    // real width.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .background(DropInTheme.colors.primaryColor.copy(alpha = 0.2f))
            .padding(vertical = 20.dp)
    ) {
        // maxWidth is the width after the 20dp vertical padding, which takes nothing away from the
        // horizontal size. Every card asks for this width.
        val pageWidth = maxWidth
        Column {
            // This is a fixed dark-blue color rather than a theme color, so the event title stays
            // the same under any theme.
            Text(
                text = customTitle ?: stringResource(R.string.event_titile),
                modifier = Modifier.padding(horizontal = mainHorizontalPadding),
                color = Color(0xFF2B5195),
                style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold)
            )
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalPager(
                state = rememberPagerState(pageCount = { events.size }),
                contentPadding = PaddingValues(horizontal = mainHorizontalPadding),
                pageSpacing = 10.dp
            ) { page ->
                EventItem(
                    modifier = Modifier.width(pageWidth),
                    event = events[page],
                    onEventClick = onEventClick
                )
            }
        }
    }
}

// 单个活动卡片
@Composable
internal fun EventItem(
    modifier: Modifier = Modifier,
    event: Event,
    onEventClick: (Event) -> Unit
) {
    // The whole card is one click target that returns the event it shows.
    Card(
        modifier = modifier.clickable { onEventClick(event) },
        shape = DropInTheme.shapes.imageShape,
        backgroundColor = DropInTheme.colors.backgroundColor
    ) {
        // Only the first video and the first banner are looked at. Both URLs are resolved up
        // front, and the null checks below choose video first, then banner, then no media.
        val videoUrl = getFullEventPhotoUrl(event.videos?.firstOrNull()?.url ?: "")
        val bannerUrl = getFullEventPhotoUrl(event.banners?.firstOrNull()?.mediumPhoto ?: "")
        Column {
            if (videoUrl != null) {
                VideoPlayer(
                    videoUrl,
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = videoFixHeight),
                    true,
                    cache = GlobalContext.get().get<Cache>()
                )
            } else if (bannerUrl != null) {
                // 图片加载完成前使用一个较大的占位宽高比
                var ratio by remember { mutableStateOf(1000f) }
                // The ratio is width divided by height, so it drives the image height. With the
                // 1000 placeholder, a 360dp-wide card starts at 0.36dp tall. After loading an
                // 800x400 image, the ratio becomes 2 and the height grows to 180dp.
                AsyncImage(
                    model = bannerUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(ratio)
                        .wrapContentHeight(),
                    onSuccess = { state ->
                        val size = state.painter.intrinsicSize
                        ratio = size.width / size.height
                    },
                    contentScale = ContentScale.FillWidth
                )
            }
            Column(modifier = Modifier.padding(10.dp)) {
                Text(
                    text = event.getNameWithLocale(),
                    color = DropInTheme.colors.titleTextColor,
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold)
                )
                Spacer(modifier = Modifier.height(2.dp))
                // Only the first location counts. With no locations, no address row is shown.
                val location = event.locations.firstOrNull()
                // 室外活动不显示地址
                val address = if (location != null && location.type != "OUTDOOR") {
                    // The location's level is passed to the localized address lookup. A null
                    // result still hides the row below.
                    event.getAddressWithLocale(location.level)
                } else {
                    null
                }
                if (address != null) {
                    Row {
                        Icon(
                            painter = painterResource(R.drawable.icon_user_step_icon),
                            contentDescription = "",
                            tint = DropInTheme.colors.primaryColor
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = address,
                            color = DropInTheme.colors.primaryColor,
                            style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                // HTML tags are converted, and the first element's text is taken with its newlines
                // removed. The three-line limit with an ellipsis then applies to one run of text,
                // not to the original line breaks.
                Text(
                    text = event.getDescriptionWithLocale().applyHtmlTag().first.text.replace("\n", ""),
                    color = DropInTheme.colors.commonTextColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The "learn more" label and arrow are only decoration. A tap is handled by the
                // card's clickable modifier.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.event_learn_more),
                        color = DropInTheme.colors.primaryColor,
                        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        painter = painterResource(R.drawable.icon_right_arrow_circle),
                        contentDescription = "",
                        tint = DropInTheme.colors.primaryColor
                    )
                }
            }
        }
    }
}
