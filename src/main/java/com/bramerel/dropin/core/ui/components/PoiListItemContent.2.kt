/*
 * Item content for a lazy list that renders the Poi at an index as a CommonItem. The row combines
 * the Poi's category icon, first photo, floor and building name, open status and distance. It
 * first folds the change state of the scope and index into dirty, then either draws or skips to
 * the group end. A click hands that row's Poi to onPoiItemClick.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.utils.getFullPoiPhotoUrl
import com.bramerel.dropin.core.utils.getOpenStatus

class PoiListItemContent(
    private val items: List<Poi>,
    private val materialPath: String,
    private val buildingNameMap: Map<String, String>,
    private val isPHToday: Boolean,
    private val onPoiItemClick: (Poi) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // When changed has none of the bits in 14 set, the composer is asked about the item scope.
        // The result is recorded as 4 if it changed and 2 if not.
        if (changed and 14 == 0) {
            dirty = dirty or
                if (composer.changed(itemScope)) {
                    4
                } else {
                    2
                }
        }
        // The index is handled the same way, recorded as 32 or 16 within the bits of 112.
        if (changed and 112 == 0) {
            dirty = dirty or
                if (composer.changed(index)) {
                    32
                } else {
                    16
                }
        }
        // The row is drawn unless dirty masked with 731 is exactly 146 while the composer is
        // skipping.
        if (dirty and 731 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)",
                )
            }
            val data = items[index]

            // 获取图片信息
            val imageUrl =
                if (!data.photos.isNullOrEmpty()) {
                    // Only the small size of the first photo is used. Without photos, the landmark
                    // image is the empty string.
                    data.photos!![0].photoSizes.small.url.getFullPoiPhotoUrl()
                } else {
                    ""
                }
            val categoryIcon = getIconUrls(data.defaultCategory, materialPath)

            // The category icon is passed as imageUrl and the photo as landMarkImage. The click
            // lambda captures data, so the callback receives this row's Poi rather than reading
            // the index again.
            CommonItem(
                imageUrl = categoryIcon,
                title = data.nameWithLocale,
                subTitle = data.floor + ", " + buildingNameMap[data.buildingId],
                openTime = data.getOpenStatus(isPHToday = isPHToday),
                distance = data.distance?.toInt(),
                landMarkImage = imageUrl,
                onItemClick = { onPoiItemClick(data) },
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
