/*
 * Renders one building row of a lazy list. It casts the item at the given index to
 * IndoorBuildingInfo and shows it through CommonItem with a fixed commercial icon, the building's
 * localized name and a click handler that passes the building on.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import kotlin.jvm.internal.Lambda

class PoiListItemContent(
    private val items: List<Any>,
    private val materialPath: String,
    private val onBuildingItemClick: (IndoorBuildingInfo?) -> Unit,
) : Lambda<Unit>(4),
    Function4<LazyItemScope, Int, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // An item that is not an IndoorBuildingInfo makes this cast throw ClassCastException.
        val info = items[index] as IndoorBuildingInfo
        CommonItem(
            icon = ("commercial").getIconUrls(materialPath),
            name = info.getNameWithLocale(),
            onClick = { onBuildingItemClick(info) },
        )
    }
}
