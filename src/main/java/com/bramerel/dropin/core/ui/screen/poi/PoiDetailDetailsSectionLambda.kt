/*
 * Builds a point-of-interest details section from configuration. It walks config.poiDetails in
 * list order and emits one component per entry, so the configured order is the order on screen and
 * a repeated entry shows twice. A null poiInfo gives the components null fields instead of
 * removing their rows.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.component.Address
import com.bramerel.dropin.core.ui.component.Contact
import com.bramerel.dropin.core.ui.component.Email
import com.bramerel.dropin.core.ui.component.OpeningHour
import com.bramerel.dropin.core.ui.component.ServiceHours
import com.bramerel.dropin.core.ui.component.SpecialHours
import com.bramerel.dropin.core.ui.component.Website
import com.bramerel.dropin.core.utils.getOpenStatus

class PoiDetailDetailsSectionLambda(
    private val config: DIConfig,
    private val address: String?,
    private val poiInfo: Poi?,
    private val isPHToday: Boolean,
    private val onAddressClick: (Poi?) -> Unit,
) {

    @Composable
    operator fun invoke(detailsSection: ColumnScope) {
        // Entries with no matching branch below fall to the else case and render nothing.
        config.poiDetails.forEach {
            when (it) {
                DIConfig.PoiDetailInfo.Address -> {
                    // The text comes from the separate address parameter, not from poiInfo, but
                    // the click still reports poiInfo, which may be null.
                    Address(address, null) {
                        onAddressClick(poiInfo)
                    }
                }

                DIConfig.PoiDetailInfo.Phone -> {
                    Contact(poiInfo?.phone)
                }

                DIConfig.PoiDetailInfo.Website -> {
                    // A missing name is formatted into the website label as an empty string.
                    Website(
                        stringResource(
                            R.string.website_name,
                            poiInfo?.nameWithLocale ?: ""
                        ),
                        poiInfo?.website
                    )
                }

                DIConfig.PoiDetailInfo.Email -> {
                    Email(poiInfo?.email)
                }

                DIConfig.PoiDetailInfo.OpeningHours -> {
                    // isOpen stays null when there is no poiInfo; otherwise the status is worked
                    // out using isPHToday.
                    OpeningHour(
                        hours = poiInfo?.openingHours,
                        isOpen = poiInfo?.let {
                            it.getOpenStatus(isPHToday)
                        }
                    )
                }

                DIConfig.PoiDetailInfo.SpecialHours -> {
                    // Each special-hours entry gets its own row, and a null poiInfo or null list
                    // shows nothing.
                    poiInfo?.specialHours?.forEach { sh ->
                        SpecialHours(specialHours = sh)
                    }
                }

                DIConfig.PoiDetailInfo.ServiceHours -> {
                    // Service hours follow the same rule, with one row per entry.
                    poiInfo?.serviceHours?.forEach { sh ->
                        ServiceHours(serviceHours = sh)
                    }
                }

                else -> {}
            }
        }
    }
}
