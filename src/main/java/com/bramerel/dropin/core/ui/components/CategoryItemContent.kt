/*
 * Renders one entry of a lazy list of categories, looked up by index in a list of icon-URL and
 * label pairs. The class is itself the composable item-content lambda, so a lazy list can call it
 * with its LazyItemScope receiver and an index. Each entry draws an icon and, below it, the first
 * string of the label pair. A tap passes the whole label pair to the callback through
 * CategoryButtonClick. Both images load through the ImageLoader taken from the global Koin
 * context, and the image from the default URL is shown when the main icon fails.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

import org.koin.core.context.GlobalContext

/**
 * Content of one item in the category button row: a clickable icon with a label below it.
 */
internal class CategoryItemContent(
    private val items: List<Pair<IconUrls, Pair<String, String>>>,
    private val onCategoryButtonClick: ((Pair<String, String>) -> Unit)
): @Composable LazyItemScope.(index: Int) -> Unit {
    /**
     * Compose calls this with the lazy item scope as receiver; thisItem is not used, only index.
     */
    @Composable
    override fun invoke(
        thisItem: LazyItemScope, index: Int
    ) {
        // index must lie within items, or the lookup throws an IndexOutOfBoundsException.
        val item = items[index]

        Row {
            // Spacer between items
            if (index != 0) {
                // Only entries after the first get the 8 dp gap, so the first entry has no leading
                // space.
                Spacer(Modifier.width(8.dp))
            }

            // Category button
            Column(
                modifier = Modifier
                    .size(60.dp)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                        onClick = CategoryButtonClick(onCategoryButtonClick, item)
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The pair's first part supplies the icon URLs, and the first string of its second
                // part is the label shown below.
                val urls = item.first
                // Shown when the category icon fails to load
                val defaultPainter = rememberAsyncImagePainter(
                    model = urls.defaultUrl,
                    imageLoader = GlobalContext.get().get<ImageLoader>()
                )
                // Category icon
                AsyncImage(
                    model = urls.url,
                    contentDescription = null,
                    imageLoader = GlobalContext.get().get<ImageLoader>(),
                    modifier = Modifier
                        .size(40.dp),
                    error = defaultPainter
                )
                // Category label
                Text(
                    text = item.second.first,
                    modifier = Modifier.padding(top = 4.dp),
                    style = DropInTheme.textStyles.caption1(DropInTextStyles.Weight.Regular),
                    color = DropInTheme.colors.titleTextColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }

}
