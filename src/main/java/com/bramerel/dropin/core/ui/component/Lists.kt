/*
 * Shared Compose list building blocks for the search screens. CommonItem draws one tappable row:
 * an icon that falls back to a default image, a title, an optional subtitle, an open/distance
 * line, an optional thumbnail and a divider. CommonList wraps a LazyColumn and puts optional
 * header and footer items around the caller's content. HistoryList and PoiList map SearchHistory,
 * Building and Poi data into CommonItem rows inside CommonList, and show NoResult when there is
 * nothing to list. Icons load through an ImageLoader taken from Koin's GlobalContext, so Koin must
 * already be started with an ImageLoader bound before these composables run.
 */
package com.bramerel.dropin.core.ui.component

import android.graphics.Bitmap
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getBuildingIconUrls
import com.bramerel.dropin.api.constant.getNoResultIconUrls
import com.bramerel.dropin.api.constant.getPOIIconUrlsPHT
import com.bramerel.dropin.api.constant.getPOIIconUrlsTW
import com.bramerel.dropin.core.data.db.SearchHistory
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getOpenStatus
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import org.koin.core.context.GlobalContext

/**
 * One result row. An empty subTitle and a null or empty photoUrl each remove their element
 * completely, so no blank space is reserved for them. isOpen and distance are passed through
 * unchanged to OpenAndDistanceRow.
 */
@Composable
fun CommonItem(
    iconUrls: IconUrls,
    title: String,
    subTitle: String = "",
    isOpen: Boolean? = null,
    distance: Int? = null,
    photoUrl: String? = null,
    paddings: PaddingValues = PaddingValues(0.dp),
    needDivider: Boolean = true,
    onClick: () -> Unit = {},
) {
    // Padding comes before clickable in the modifier chain, so taps and the click indication cover
    // only the area inside paddings, not the padding itself.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(paddings)
            .testTag("CommonItem")
            .clickable {
                onClick()
            },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 16.dp),
        ) {
            // The default icon is shown when the specific icon fails to load
            val defaultIconPainter = rememberAsyncImagePainter(
                model = iconUrls.defaultUrl,
                imageLoader = GlobalContext.get().get<ImageLoader>()
            )
            // The specific icon is always drawn at a fixed 30dp, so the row height does not depend
            // on the size of the loaded image.
            AsyncImage(
                model = iconUrls.url,
                contentDescription = "",
                imageLoader = GlobalContext.get().get<ImageLoader>(),
                modifier = Modifier.size(30.dp),
                error = defaultIconPainter
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all width left over after the icon, spacer and
            // thumbnail, so a long title wraps instead of pushing the thumbnail out of the row.
            Column(modifier = Modifier.weight(1f).align(Alignment.CenterVertically)) {
                Text(
                    text = title,
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
                    color = DropInTheme.colors.titleTextColor
                )

                if (subTitle.isNotEmpty()) {
                    Text(
                        text = subTitle,
                        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                        color = DropInTheme.colors.subTitleTextColor
                    )
                }

                OpenAndDistanceRow(isOpen, distance)
            }

            // The thumbnail and its 10dp gap appear only when a non-empty URL exists.
            if (!photoUrl.isNullOrEmpty()) {
                val imageSize = 48.dp
                Spacer(Modifier.width(10.dp))
                // The request decodes the photo at the displayed size in pixels, for example 48dp
                // at density 3 gives 144 px, and RGB_565 stores no alpha and uses half the bytes
                // per pixel of ARGB_8888. The image is then cropped to fill the clipped 48dp
                // shape.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(photoUrl)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .size(with(LocalDensity.current) { imageSize.roundToPx() })
                        .build(),
                    contentDescription = "",
                    modifier = Modifier.size(imageSize).clip(DropInTheme.shapes.imageShape),
                    contentScale = ContentScale.Crop,
                    filterQuality = FilterQuality.None
                )
            }
        }

        // needDivider defaults to true, so callers must pass false to drop the line, for example
        // after the last row.
        if (needDivider) {
            MyDivider()
        }
    }
}

/**
 * The list state is created and remembered here, so the scroll position survives recomposition but
 * callers cannot read or control it.
 */
@Composable
fun CommonList(
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {

    LazyColumn(
        modifier = modifier,
        state = rememberLazyListState(),
        content = {
            header?.let {
                // Each slot becomes a single lazy item, giving the order header, content items,
                // footer; the header scrolls away with the list rather than staying fixed.
                item {
                    header()
                }
            }
            content()
            footer?.let {
                item {
                    footer()
                }
            }
        }
    )

}

/**
 * A null or empty histories list shows NoResult with the no-history text. isPHToday selects which
 * icon set is used for each POI category.
 */
@Composable
fun HistoryList(
    histories: List<SearchHistory>?,
    materialPath: String,
    isPHToday: Boolean,
    onHistoryItemClick: (Poi) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        HistoryTitle()

        Spacer(Modifier.height(6.dp))

        if (histories.isNullOrEmpty()) {
            NoResult(stringResource(R.string.no_history), materialPath)
        } else {
            CommonList(
                header = null,
                footer = null,
                content = {
                    items(histories) { history ->
                        val noName = stringResource(R.string.no_name)
                        // The no-name text is resolved before this call because stringResource
                        // needs a composable scope, and the ifEmpty lambda does not run in one; a
                        // POI with an empty localized name gets that text as its title.
                        CommonItem(
                            iconUrls = if (isPHToday) getPOIIconUrlsPHT(history.poi.defaultCategory, materialPath)
                            else getPOIIconUrlsTW(history.poi.defaultCategory, materialPath),
                            title = history.poi.nameWithLocale.ifEmpty { noName },
                            subTitle = history.buildingName,
                            onClick = {
                                onHistoryItemClick(history.poi)
                            }
                        )
                    }
                }
            )
        }
    }
}

@Composable
private fun HistoryTitle() {
    Text(
        text = stringResource(R.string.previous_search),
        style = DropInTheme.textStyles.caption2(DropInTextStyles.Weight.Regular),
        color = DropInTheme.colors.subTitleTextColor
    )
}

/**
 * The empty state is a horizontally centered column 50dp below the top, with an 80dp icon that
 * also falls back to a default URL, and the message below it.
 */
@Composable
private fun NoResult(text: String, materialPath: String) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(top = 50.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val noResultIconUrls = getNoResultIconUrls(materialPath)
        // The default icon is shown when the specific icon fails to load
        val defaultIconPainter = rememberAsyncImagePainter(
            model = noResultIconUrls.defaultUrl,
            imageLoader = GlobalContext.get().get<ImageLoader>()
        )

        AsyncImage(
            model = noResultIconUrls.url,
            contentDescription = "",
            imageLoader = GlobalContext.get().get<ImageLoader>(),
            modifier = Modifier.size(80.dp),
            error = defaultIconPainter
        )

        Spacer(Modifier.height(20.dp))

        Text(
            text = text,
            style = DropInTheme.textStyles.caption2(DropInTextStyles.Weight.Bold),
            color = DropInTheme.colors.inputTextColor
        )
    }
}

/**
 * When both poiInfos and buildings are empty, only NoResult with the no-match text is shown.
 * Otherwise buildings come first and POIs follow, all in one lazy list.
 */
@Composable
fun PoiList(
    poiInfos: List<Poi>,
    buildingNameMap: Map<String, String>,
    onPoiItemClick: (Poi) -> Unit,
    onNeedLoadMore: () -> Unit = {},
    showLoadMore: Boolean = true,
    buildings: List<Building> = emptyList(),
    materialPath: String,
    isPHToday: Boolean,
    onBuildingItemClick: (Building) -> Unit = {},
) {
    if (poiInfos.isEmpty() && buildings.isEmpty()) {
        NoResult(stringResource(R.string.no_match), materialPath)
    } else {
        // Buildings are capped at five only when POIs are present. For example, 8 buildings with 3
        // POIs show 5 buildings then 3 POIs, while 8 buildings with no POIs show all 8.
        val buildingNeedToShow = if(poiInfos.isEmpty()) buildings else buildings.take(5)

        CommonList(
            header = null,
            footer = null,
            content = {
                items(buildingNeedToShow) { building ->
                    CommonItem(
                        iconUrls = getBuildingIconUrls(materialPath),
                        title = building.getNameWithLocale(),
                        onClick = {
                            onBuildingItemClick(building)
                        }
                    )
                }

                items(poiInfos) { poiInfo ->
                        CommonItem(
                            iconUrls = if(isPHToday) getPOIIconUrlsPHT(poiInfo.defaultCategory, materialPath)
                                                    else getPOIIconUrlsTW(poiInfo.defaultCategory, materialPath),
                            title = poiInfo.nameWithLocale,
                            subTitle = if (poiInfo.buildingId.isEmpty()) poiInfo.getFullAddress()
                                    else buildingNameMap[poiInfo.buildingId] ?: "",
                            photoUrl = getFullPoiPhotoUrl(poiInfo.photos?.firstOrNull()?.photoSizes?.small?.url),
                            isOpen = poiInfo.getOpenStatus(isPHToday),
                            distance = poiInfo.distance?.toInt(),
                            onClick = {onPoiItemClick(poiInfo)}
                        )
                }

                // Reaching the end of the list asks for the next page
                item {
                    // A POI with an empty buildingId uses its full address as the subtitle;
                    // otherwise the subtitle is looked up by buildingId, and a missing key yields
                    // "", which hides the subtitle. This trailing item is composed only when the
                    // lazy list lays it out, meaning it has scrolled into view.
                    if (showLoadMore) {
                        // Keyed on Unit, the effect fires once each time the item enters
                        // composition. It does not fire again while the item stays on screen, but
                        // it fires again if the item leaves and comes back, or if showLoadMore
                        // turns true while the item is visible.
                        LaunchedEffect(Unit) {
                            onNeedLoadMore()
                        }
                    }
                }
            }
        )
    }
}

/**
 * The caller owns the ScrollState. The caller's modifier is applied before verticalScroll, so any
 * size it sets bounds the visible viewport while the content inside may grow taller than that.
 */
@Composable
fun ScrollableColumn(
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .then(modifier)
            .verticalScroll(scrollState)
    ) {
        content()
    }
}

/**
 * Horizontal counterpart of ScrollableColumn: the caller's modifier sizes the viewport first, and
 * the state the caller passes in drives horizontalScroll.
 */
@Composable
fun ScrollableRow(
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .then(modifier)
            .horizontalScroll(scrollState)
    ) {
        content()
    }
}
