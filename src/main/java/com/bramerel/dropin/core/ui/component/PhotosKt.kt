/*
 * Shows a list of photo URLs as a swipeable carousel with a page indicator below it. Photos builds
 * a pager from a remembered PagerState and gives the same state to HorizontalPagerIndicator, which
 * reads it to place its active marker. Each page stacks two loads of the same URL: a blurred,
 * stretched copy behind a fitted copy. The blurred layer stays transparent until the fitted image
 * loads.
 */
package com.bramerel.dropin.core.ui.component

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.ui.util.BlurTransformation
import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * Draws one inactive marker per page and overlays a single active marker that slides between them
 * as the pager scrolls.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    pageCount: Int,
    pageIndexMapping: (Int) -> Int = { it },
    activeColor: Color = DropInTheme.colors.titleTextColor,
    inactiveColor: Color = DropInTheme.colors.titleTextColor.copy(alpha = 0.3f),
    indicatorWidth: Dp = 8.dp,
    indicatorHeight: Dp = indicatorWidth,
    spacing: Dp = indicatorWidth,
    indicatorShape: Shape = CircleShape,
) {
    // Sizes are converted to whole pixels because the offset lambda below must return an
    // IntOffset.
    val indicatorWidthPx = LocalDensity.current.run { indicatorWidth.roundToPx() }
    val spacingPx = LocalDensity.current.run { spacing.roundToPx() }

    // CenterStart aligns the row and the active marker on the same left edge. The active marker is
    // declared later, so it draws on top.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        // Non-scrolling indicators
        Row(
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One modifier is built once and reused by every inactive marker.
            val indicatorModifier = Modifier
                .size(indicatorWidth, indicatorHeight)
                .background(inactiveColor, indicatorShape)
            repeat(pageCount) {
                Box(indicatorModifier)
            }
        }

        // Scrolling indicator
        Box(
            Modifier
                .offset {
                    // Reading pager state inside the offset lambda means scrolling changes only
                    // the marker's placement, without recomposing.
                    val page = pageIndexMapping(pagerState.currentPage)
                    val pageOffset = pagerState.currentPageOffsetFraction
                    // sign gives -1, 0 or 1, so the neighbour is the page being scrolled toward.
                    // At offset 0 it is the current page itself.
                    val nextPage =
                        pageIndexMapping(pagerState.currentPage + sign(pageOffset).toInt())
                    // Interpolates between the two pages. Page 1 with offset 0.25 gives
                    // (2-1)*0.25+1 = 1.25, and offset -0.25 gives 0.75. The upper bound is raised
                    // to at least 0, so a pageCount of 0 yields the range 0..0 instead of an
                    // invalid one.
                    val offsetPage = (((nextPage - page) * pageOffset.absoluteValue) + page)
                        .coerceIn(0f, (pageCount - 1).coerceAtLeast(0).toFloat())
                    // Each step spans one marker plus one gap. With 16dp markers and 4dp spacing
                    // at density 1, page 1.25 lands at 25px. When pageCount is 0, the marker keeps
                    // its size but gets no background.
                    IntOffset(
                        ((spacingPx + indicatorWidthPx) * offsetPage).toInt(),
                        0
                    )
                }
                .size(indicatorWidth, indicatorHeight)
                .then(
                    if (pageCount > 0) Modifier.background(
                        activeColor,
                        indicatorShape
                    ) else Modifier
                )
        )
    }
}

/**
 * Renders nothing at all for an empty list, not even the padding spacers.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Photos(
    photos: List<String>,
    topPadding: Dp = 16.dp,
    bottomPadding: Dp = 7.dp,
    contentHorizontalPadding: Dp = mainHorizontalPadding
) {
    if (photos.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(topPadding))
        // The page count is a lambda, so it is read from the current list size.
        val pagerState = rememberPagerState(pageCount = { photos.size })
        // contentPadding and pageSpacing let neighbouring photos show at the sides within the
        // fixed 230dp height.
        HorizontalPager(
            state = pagerState,
            pageSpacing = 10.dp,
            contentPadding = PaddingValues(horizontal = contentHorizontalPadding, vertical = 0.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(230.dp)
        ) { page ->
            Box(modifier = Modifier.clip(DropInTheme.shapes.imageShape)) {
                // bgAlpha is held per page and starts at 0, so the blurred layer stays invisible
                // until it is switched on.
                val context: Context = LocalContext.current
                // Background
                var bgAlpha by remember { mutableStateOf(0f) }
                // The blurred copy is stretched with FillBounds to cover the whole clipped box
                // behind the fitted image.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(bgAlpha),
                    model = ImageRequest.Builder(context)
                        .data(photos[page])
                        .transformations(
                            BlurTransformation(context)
                        )
                        .build()
                    ,
                    contentDescription = "",
                    contentScale = ContentScale.FillBounds,
                    // The blur background is displayed only after successful image loading
                )
                // The fitted copy fills the height and is centred. Its onSuccess shows the blurred
                // layer, so the backdrop depends on this load rather than its own.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.Center),
                    model = photos[page],
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    onSuccess = {
                        bgAlpha = 1.0f
                    }
                )
            }

        }
        // A single photo gets no indicator.
        if (photos.size > 1) {
            // pageIndexMapping keeps its identity default, so markers match pager pages one to
            // one.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(8.dp),
                pageCount = photos.size,
                indicatorWidth = 16.dp,
                indicatorHeight = 4.dp,
                spacing = 4.dp,
                indicatorShape = CircleShape
            )
        }
        // The bottom spacer is still added when no indicator is shown.
        Spacer(Modifier.height(bottomPadding))
    }


}
