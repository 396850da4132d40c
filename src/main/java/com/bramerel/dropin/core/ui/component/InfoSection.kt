/*
 * Composable building blocks for detail screens that put lists of buildings, shops and event text
 * under titled sections. InfoSection draws the shared frame: a divider, a top gap, an optional
 * title and the caller's content. The highlight and section functions fill that frame with lists,
 * a horizontally scrolling row of shop cards, or clickable HTML-derived text. ShopCard picks a
 * photo URL for a Poi and passes it to InfoCard, which draws an image-over-text card with an
 * open-status row.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.api.constant.goBrowser
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.applyHtmlTag
import com.bramerel.dropin.core.utils.getBuildingNameWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getOpenStatus
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

@Composable
internal fun BuildingsHighLight(
    buildings: List<Venue.Building>,
    title: String,
    pageSpace: Dp = 10.dp,
    materialPath: String,
    onClick: (Venue.Building) -> Unit
) {
    // InfoSection does not pad its content, so each row gets the shared horizontal padding itself.
    InfoSection(sectionName = title) {
        val padding = PaddingValues(horizontal = mainHorizontalPadding, vertical = 0.dp)
        // A divider goes under every row except the last; with three buildings, indices 0 and 1
        // get one and index 2 does not.
        buildings.forEachIndexed { index, building ->
            CommonItem(
                iconUrls = getIconUrls("commercial", materialPath),
                title = building.getBuildingNameWithLocale(),
                subTitle = "",
                paddings = padding,
                needDivider = index != buildings.lastIndex
            ) {
                onClick(building)
            }
        }
    }
}


@Composable
internal fun ShopHighLight(
    shops: List<Poi>,
    title: String?,
    isPHToday: Boolean,
    needFloorInfo: Boolean = false,
    pageSpace: Dp = 10.dp,
    contentHorizontalPadding: Dp = mainHorizontalPadding,
    onClick: (Poi) -> Unit
) {
    InfoSection(sectionName = title) {

        // The row scrolls, so cards keep their fixed width however many shops there are.
        ScrollableRow(rememberScrollState()) {
            // Leading and trailing spacers of contentHorizontalPadding let the first and last
            // cards line up with the section title while still scrolling edge to edge.
            Spacer(
                modifier = Modifier.width(contentHorizontalPadding)
            )
            repeat(shops.size) { index ->
                val shop = shops[index]
                // The gap goes before every card but the first, so three shops give pad, card,
                // gap, card, gap, card, pad. An empty list leaves only the two padding spacers.
                if (index != 0) {
                    Spacer(modifier = Modifier.width(pageSpace))
                }
                ShopCard(shop, isPHToday, needFloorInfo) {
                    onClick(shop)
                }
            }
            Spacer(
                modifier = Modifier.width(contentHorizontalPadding)
            )
        }
    }

}

@Composable
internal fun DetailsSection(
    content: @Composable ColumnScope.() -> Unit
) {
    // With bottomMargin set to zero, the details content starts directly under the title.
    InfoSection(sectionName = stringResource(id = R.string.details), bottomMargin = 0.dp) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

@Composable
internal fun EventContactSection(content: @Composable ColumnScope.() -> Unit) {
    // A horizontalPadding of zero puts the title flush with the left edge of the surrounding
    // layout.
    InfoSection(
        sectionName = stringResource(id = R.string.event_contact),
        horizontalPadding = 0.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

@Composable
internal fun EventDescriptionSection(description: String) {
    InfoSection(
        sectionName = stringResource(id = R.string.title_about_event),
        horizontalPadding = 0.dp
    ) {
        // applyHtmlTag yields the annotated text and a nullable list of URLs. Each URL is also
        // used as an annotation tag inside the text.
        val (content, links) = description.applyHtmlTag()
        val context = LocalContext.current

        // On a tap, each URL is checked for an annotation with that tag covering the tapped
        // offset. Every match opens the browser, so overlapping tags open one page each. A null
        // links list makes taps do nothing.
        ClickableText(
            text = content,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
            onClick = { offset ->
                links?.forEach { url ->
                    content.getStringAnnotations(url, offset, offset)
                        .firstOrNull()?.let {
                            goBrowser(context, url)
                        }
                }
            }
        )
    }
}


@Composable
internal fun InfoSection(
    sectionName: String?,
    topMargin: Dp = 20.dp,
    bottomMargin: Dp = 16.dp,
    horizontalPadding: Dp = mainHorizontalPadding,
    content: @Composable () -> Unit
) {
    // The divider and top margin are drawn even when sectionName is null, so sections stay
    // visually separated without a title.
    MyDivider()
    Spacer(modifier = Modifier.height(topMargin))
    // bottomMargin and horizontalPadding apply only to the title. With a null sectionName, content
    // follows the top margin directly.
    if (sectionName != null) {
        Box(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 0.dp)
        ) {
            Text(
                text = sectionName, color = DropInTheme.colors.titleTextColor,
                style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold)
            )
        }
        Spacer(modifier = Modifier.height(bottomMargin))
    }

    content()

}


@Composable
private fun ShopCard(
    poi: Poi,
    isPHToday: Boolean,
    needFloorInfo: Boolean,
    onClick: () -> Unit
) {
    // Prefer the large photo, then the original one, then the small one
    val photo = if (!poi.photos.isNullOrEmpty()) {
        // Only the first photo is considered; later photos are never used as a fallback.
        val photoSizes = poi.photos[0].photoSizes
        if (photoSizes.large != null) {
            getFullPoiPhotoUrl(photoSizes.large.url)
        } else if (photoSizes.original != null) {
            getFullPoiPhotoUrl(photoSizes.original.url)
        } else if (photoSizes.small != null) {
            getFullPoiPhotoUrl(photoSizes.small.url)
        } else {
            null
        }
    } else {
        null
    }
    // A null photo goes to InfoCard unchanged. The floor appears as subtext only when
    // needFloorInfo is true. Open status is computed for today using isPHToday.
    InfoCard(
        photo = photo,
        text = poi.getNameWithLocale(),
        subText = if (needFloorInfo) poi.floor else null,
        DpSize(150.dp, 150.dp),
        isOpen = poi.getOpenStatus(isPHToday),
        onClick = onClick
    )
}

@Composable
private fun BuildingCard(
    info: IndoorBuildingInfo,
    onClick: () -> Unit
) {
    // The image is a fixed web URL rather than anything taken from info, and cards use a wider 160
    // by 90 image than the square shop cards.
    InfoCard(
        photo = "https://ts1.cn.mm.bing.net/th/id/R-C.1cb38c106f099b1c5574f9ae7931b3ac?rik=7RI7H8S22iM1Kw&riu=http%3a%2f%2fseopic.699pic.com%2fphoto%2f50045%2f0997.jpg_wh1200.jpg&ehk=fQFuOJihsg4UjW1VmzRgzQlkqoRVMF%2bb6ul88yNjyJY%3d&risl=&pid=ImgRaw&r=0",
        text = info.getNameWithLocale(),
        imageSize = DpSize(160.dp, 90.dp),
        onClick = onClick
    )
}


@Composable
private fun InfoCard(
    photo: Any?,
    text: String,
    subText: String? = null,
    imageSize: DpSize,
    isOpen: Boolean? = null,
    onClick: () -> Unit
) {

    // clickable comes before width, so the whole column is one tap target. Fixing the column to
    // the image width makes long names wrap under the image instead of widening the card.
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .width(imageSize.width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // photo is passed to Coil as the model, so a URL string or any other model Coil accepts
        // works. Crop fills the fixed size and then clips it to the theme's image shape.
        SubcomposeAsyncImage(
            model = photo,
            contentDescription = "",
            modifier = Modifier
                .size(imageSize.width, imageSize.height)
                .clip(DropInTheme.shapes.imageShape),
            contentScale = ContentScale.Crop
        ) {
            SubcomposeAsyncImageContent()
        }

        Spacer(modifier = Modifier.height(10.dp))
        // Names are limited to three lines and end in an ellipsis, which keeps card heights
        // bounded in the row.
        Text(
            text, maxLines = 3, overflow = TextOverflow.Ellipsis,
            color = DropInTheme.colors.inputTextColor, style = DropInTheme.textStyles.subHeadline(
                DropInTextStyles.Weight.Bold)
        )

        if (subText != null) {
            Text(
                text = subText, color = DropInTheme.colors.tagTextUnSelected,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
            )
        }
        // The distance argument is always null here, so only the open status, which may itself be
        // null, reaches the row.
        OpenAndDistanceRow(isOpen, null)
    }

}
