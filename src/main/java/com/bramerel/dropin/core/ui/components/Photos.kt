/*
 * Shows a list of image URLs as a horizontally swipeable gallery with a slot indicator below it.
 * Photos creates one PagerState and passes it to both the pager and HorizontalPagerIndicator, so
 * the indicator follows the pager's current page and scroll fraction. The indicator stacks one
 * active slot over a row of inactive slots in a Box and moves the active one by a pixel offset. An
 * empty list renders nothing.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.bramerel.dropin.core.ui.theme.DropInTheme
import kotlin.math.abs
import kotlin.math.sign

/**
 * pageIndexMapping turns a pager page index into an indicator slot index. The default identity
 * mapping gives one slot per page.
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
	// Both sizes are rounded to whole pixels, and their sum is the distance between slot starts.
	// With Photos' 16dp width and 4dp spacing at density 2, that is 40px per slot.
	val indicatorWidthPx = LocalDensity.current.run { indicatorWidth.roundToPx() }
	val spacingPx = LocalDensity.current.run { spacing.roundToPx() }
	
	// CenterStart places the active slot at x = 0, on top of the first inactive slot, before any
	// offset is applied.
	Box(
		modifier = modifier,
		contentAlignment = Alignment.CenterStart,
	) {
		Row(
			horizontalArrangement = Arrangement.spacedBy(space = spacing),
			verticalAlignment = Alignment.CenterVertically,
		) {
			repeat(pageCount) {
				Spacer(
					modifier = Modifier
						.size(
							width = indicatorWidth,
							height = indicatorHeight,
						)
						.background(
							color = inactiveColor,
							shape = indicatorShape,
						),
				)
			}
		}
		Spacer(
			modifier = Modifier
				// Slides the active indicator between slots following the pager's scroll position
				.offset {
					// The offset lambda reads the pager state during placement, so it is
					// re-evaluated as the pager scrolls.
					val currentPage = pagerState.currentPage
					val mappedCurrentPage = pageIndexMapping(currentPage)
					val offsetFraction = pagerState.currentPageOffsetFraction
					// Example: on page 1 with fraction -0.25, the direction is -1, so the next
					// page is 0 and diff is -1. movingPage is then 1 + (-1 × 0.25) = 0.75.
					val offsetDirection = sign(offsetFraction).toInt()
					val nextPage = currentPage.plus(offsetDirection)
					val mappedNextPage = pageIndexMapping(nextPage)
					val diff = mappedNextPage.minus(mappedCurrentPage)
					// The result is kept within the first and last slots. If pageCount is 0, the
					// upper bound is clamped to 0, so the range stays valid.
					val movingPage = mappedCurrentPage
						.plus(
							diff
								.times(abs(x = offsetFraction)),
						)
						.coerceIn(
							minimumValue = 0f,
							maximumValue =
								pageCount
									.dec()
									.coerceAtLeast(minimumValue = 0)
									.toFloat(),
						)
					// Continuing the example, 0.75 × 40px = 30px, which is three quarters of the
					// way from slot 0 to slot 1.
					val progress = (spacingPx + indicatorWidthPx) * movingPage
					IntOffset(
						x = progress.toInt(),
						y = 0,
					)
				}
				.size(
					width = indicatorWidth,
					height = indicatorHeight,
				)
				.then(
					if (pageCount > 0) {
						// The active slot is painted only when at least one slot exists.
						Modifier.background(
							color = activeColor,
							shape = indicatorShape,
						)
					} else {
						Modifier
					},
				),
		)
	}
}


@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Photos(photos: List<String>, topPadding: Dp = 16.dp, bottomPadding: Dp = 7.dp) {

    // Returning early means no spacers or pager are laid out, so the component takes no space.
    if (photos.isEmpty()) {
        return
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Spacer(modifier = Modifier.height(topPadding))

        val pagerState = rememberPagerState()

            // The 16dp content padding on each side leaves room where neighbouring pages can show.
            // Each page displays the photo at its index.
            HorizontalPager(
                photos.size,
                modifier = Modifier.fillMaxWidth(),
                state = pagerState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                pageSpacing = 10.dp,
            ) {
                // Each image is cropped to fill a 16:9 box and clipped to the theme's image shape.
                AsyncImage(
                    model = photos[it],
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(DropInTheme.shapes.imageShape)
                )
            }

        // pageCount matches photos.size, and the default identity mapping is used, so each photo
        // gets exactly one slot.
        HorizontalPagerIndicator(
            pagerState = pagerState,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(8.dp),
            pageCount = photos.size,
            indicatorWidth = 16.dp,
            indicatorHeight = 4.dp,
            spacing = 4.dp,
            indicatorShape = CircleShape,
        )

        Spacer(modifier = Modifier.height(bottomPadding))
    }
}
