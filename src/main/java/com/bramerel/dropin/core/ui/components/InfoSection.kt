/*
 * Builds the titled blocks of a detail screen: each block draws a divider, spacing and a bold
 * title, then the caller's content. ShopHighLight fills a block with a horizontally scrolling row
 * of shop cards, BuildingsHighLight with a vertical list of building items, and DetailsSection
 * with a column of caller content. Cards go through InfoCard, which loads a photo asynchronously,
 * shows the name and a status row. Each card's click handler is wrapped so the caller receives the
 * specific Poi or building that was tapped.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.mainVerticalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getFullPoiPhotoUrl
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getOpenStatus
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo

/**
 * Only the title is inset by mainVerticalPadding; content gets no padding, so each caller applies
 * its own inset to line up with the title.
 */
@Composable
private fun InfoSection(
    sectionName: String,
    topMargin: Dp = 20.dp,
    bottomMargin: Dp = 16.dp,
    content: @Composable () -> Unit
) {
    MyDivider()
    Spacer(
        modifier = Modifier.height(topMargin)
    )
    Box(modifier = Modifier.padding(horizontal = mainVerticalPadding, vertical = 0.dp)) {
        Text(
            text = sectionName,
            style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold),
            color = DropInTheme.colors.titleTextColor
        )
    }
    Spacer(modifier = Modifier.height(bottomMargin))
    content()
}

/**
 * photo is handed to Coil as the image model, so it may be a URL string or null.
 */
@Composable
private fun InfoCard(
    photo: Any?,
    text: String,
    imageSize: DpSize,
    isOpen: Boolean? = null,
    onClick : () -> Unit
) {
    // The column is as wide as the image, so the name wraps beneath the photo instead of widening
    // the card.
    Column(
        modifier = Modifier
            .clickable(
                onClick = { onClick.invoke() }
            )
            .width(imageSize.width)
    ) {
        SubcomposeAsyncImage(
            model = photo,
            contentDescription = "",
            contentScale = androidx.compose.ui.layout.ContentScale.Fit,
            modifier = Modifier
                .size(imageSize.width, imageSize.height)
                .clip(DropInTheme.shapes.imageShape)
        ) {
            // Falls back to a placeholder when the photo cannot be loaded
            if (painter.state is AsyncImagePainter.State.Error) {
                Image(
                    painter = painterResource(id = R.mipmap.edit_photo),
                    contentDescription = "",
                    contentScale = ContentScale.Fit
                )
            } else {
                // Loading and success states both render the loaded content; only the error state
                // above swaps in the bundled placeholder.
                SubcomposeAsyncImageContent()
            }
        }

        Spacer(
            modifier = Modifier.height(10.dp)
        )

        // Long names are cut to three lines with an ellipsis so cards in one row keep a bounded
        // height.
        Text(
            text = text,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
            maxLines = 3,
            color = DropInTheme.colors.inputTextColor,
            overflow = TextOverflow.Ellipsis,

            )
        // isOpen is forwarded as given, with null passed as the second argument.
        OpenAndDistanceRow(isOpen, null)
    }
}


@Composable
internal fun ShopCard(
    poi: Poi,
    isPHToday: Boolean,
    onClick: () -> Unit
) {
    // The photo is the large size of the first photo only; an empty photo list, or any null along
    // the chain, yields a null photo, e.g. photos = [] makes takeIf return null.
    InfoCard(
        photo = poi.photos?.takeIf { it.isNotEmpty() }?.get(0)?.photoSizes?.large?.url?.getFullPoiPhotoUrl(),
        text = poi.getNameWithLocale(),
        imageSize = DpSize(150.dp, 150.dp),
        isOpen = poi.getOpenStatus(isPHToday),
        onClick = onClick
    )
}


@Composable
fun ShopHighLight(
    shops: List<Poi>,
    title: String,
    isPHToday: Boolean,
    pageSpace: Dp = 10.dp,
    onClick: (Poi) -> Unit
) {
    // The scroll state starts at offset 0 and is remembered across recompositions of this section.
    InfoSection(sectionName = title) {
        ScrollableRow(
            state = rememberScrollState(0),
        ) {
            // This spacer and the trailing one give the row the same edge inset as the title while
            // still letting cards scroll to the screen edge.
            Spacer(modifier = Modifier.width(mainVerticalPadding))
            // Gaps are added only before cards after the first, so n shops get n-1 gaps; three
            // shops with the default pageSpace get two 10 dp gaps.
            shops.forEachIndexed { index, poi ->
                if (index != 0) {
                    Spacer(
                        modifier = Modifier.width(pageSpace)
                    )
                }
                ShopCard(
                    poi = poi,
                    isPHToday = isPHToday,
                    onClick = {
                        onClick(poi)
                    }
                )
            }

            Spacer(modifier = Modifier.width(mainVerticalPadding))
        }
    }
}



@Composable
fun BuildingsHighLight(
    buildings: List<IndoorBuildingInfo>,
    pageSpace: Dp = 10.dp,
    materialPath: String,
    onClick: (IndoorBuildingInfo) -> Unit
) {
    InfoSection(sectionName = stringResource(R.string.buildings_under_this_venue)) {
        // One padding value is shared by every item so all rows align with the section title.
        val contentPadding = PaddingValues(horizontal = mainVerticalPadding, vertical = 0.dp)
        buildings.forEachIndexed { index, building ->
            CommonItem(
                getIconUrls("commercial", materialPath),
                building.getNameWithLocale(),
                "",
                contentPadding = contentPadding,
                showDivider = index != buildings.lastIndex,
                onClick = {
                    onClick(building)
                }
            )
        }
    }
}

@Composable
private fun BuildingCard(item: IndoorBuildingInfo, onClick: () -> Unit) {
    // The card always shows the same fixed remote photo at 160 by 90 dp and leaves isOpen at its
    // null default.
    InfoCard(
        photo = "https://ts1.cn.mm.bing.net/th/id/R-C.1cb38c106f099b1c5574f9ae7931b3ac?rik=7RI7H8S22iM1Kw&riu=http%3a%2f%2fseopic.699pic.com%2fphoto%2f50045%2f0997.jpg_wh1200.jpg&ehk=fQFuOJihsg4UjW1VmzRgzQlkqoRVMF%2bb6ul88yNjyJY%3d&risl=&pid=ImgRaw&r=0",
        text = item.getNameWithLocale(),
        imageSize = DpSize(160.dp, 90.dp),
        onClick = onClick
    )
}


@Composable
fun DetailsSection(content: @Composable ColumnScope.() -> Unit) {
    // bottomMargin is 0 so details begin right under the title; wrapping content in a Column
    // supplies the ColumnScope receiver it expects.
    InfoSection(sectionName = stringResource(R.string.details), bottomMargin = 0.dp) {
        Column(
            content = {
                content()
            }
        )
    }
}
