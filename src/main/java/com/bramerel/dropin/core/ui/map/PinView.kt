/*
 * Shows a destination pin image that is red when the search type is ChangeDes and green for every
 * other search type.
 */
package com.bramerel.dropin.core.ui.map

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.viewmodel.core.NavigationThings

@Composable
fun PinView(
    modifier: Modifier = Modifier,
    searchType: NavigationThings.SearchType,
) {
    // painterResource loads the drawable chosen from searchType alone, and the caller's modifier
    // is passed through unchanged.
    Image(
        painter =
            painterResource(
                id =
                    when (searchType) {
                        is NavigationThings.SearchType.ChangeDes -> {
                            R.drawable.icon_red_pin
                        }

                        else -> {
                            R.drawable.icon_green_pin
                        }
                    },
            ),
        contentDescription = "",
        modifier = modifier,
    )
}
