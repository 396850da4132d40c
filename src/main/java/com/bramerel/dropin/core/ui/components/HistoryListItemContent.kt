/*
 * Renders one search history row of a lazy list. It casts the item at the given index to
 * SearchHistory and derives a photo URL from the poi's first photo. It then passes the poi's icon,
 * localized name, floor joined with the building name, open status and a click handler to
 * CommonItem.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.db.SearchHistory
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.utils.getFullPoiPhotoUrl
import com.bramerel.dropin.core.utils.getOpenStatus
import kotlin.jvm.internal.Lambda

class HistoryListItemContent(
    private val items: List<Any?>,
    private val materialPath: String,
    private val isPHToday: Boolean,
    private val onHistoryItemClick: (Poi?) -> Unit,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, androidx.compose.runtime.Composer?, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: androidx.compose.runtime.Composer?,
        changed: Int,
    ) {
        // An item that is not a SearchHistory makes this cast throw ClassCastException.
        val history = items[index] as SearchHistory
        // Gives an empty string when the poi has no photos or any step in the chain is null.
        val photoUrl =
            history
                .poi
                .photos
                ?.firstOrNull()
                ?.photoSizes
                ?.small
                ?.url
                ?.getFullPoiPhotoUrl()
                .orEmpty()
        CommonItem(
            icon = history.poi.defaultCategory.getIconUrls(materialPath),
            name = history.poi.nameWithLocale,
            description = "${history.poi.floor}, ${history.buildingName}",
            openStatus = history.poi.getOpenStatus(isPHToday),
            photoUrl = photoUrl,
            onClick = { onHistoryItemClick(history.poi) },
        )
    }
}
