package com.bramerel.dropin.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** The shapes of the drop-in UI (DIConfig.shapes). */
data class DropInShapes(
    val buttonShape: Shape = RoundedCornerShape(8.dp),
    val imageShape: Shape = RoundedCornerShape(8.dp),
    val searchBarShape: Shape = RoundedCornerShape(20.dp),
    val bottomSheetShape: Shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
)
