/*
 * Supplies the content lambda for a Coil subcomposed async image and picks what to draw from the
 * painter's current load state.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import com.bramerel.dropin.R

internal object `ComposableSingletons$InfoSectionKt` {
    internal var `lambda-1`: @Composable SubcomposeAsyncImageScope.() -> Unit = @Composable {
        // Loading shows LoadingImage, Error shows the bundled placeholder drawable, and Success
        // draws the fetched image; any other state, such as Empty, draws nothing.
        when (painter.state) {
            is AsyncImagePainter.State.Loading -> LoadingImage()
            is AsyncImagePainter.State.Error -> Image(
                painterResource(id = R.drawable.image_placeholder),
                ""
            )

            is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
            else -> {}
        }
    }
}
