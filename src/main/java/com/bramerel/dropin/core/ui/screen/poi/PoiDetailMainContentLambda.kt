/*
 * Renders the main body of a point-of-interest detail screen as a composable lambda, and the
 * captured constructor values decide every branch. Control runs top to bottom through invoke. It
 * builds a header column with the address, an optional category and an open-status row, then a row
 * with a direction button and an optional share button. After that come photos, a description, an
 * event pager and a details section, each shown only when its DIConfig flag or its data allows it.
 * Click callbacks receive the captured Poi and are not called while poiInfo is null.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.layout.l_2
import androidx.compose.foundation.layout.n0_2
import androidx.compose.foundation.layout.o0_2
import androidx.compose.foundation.layout.p0_2
import androidx.compose.foundation.layout.q0_2
import androidx.compose.foundation.layout.t0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.j_2
import androidx.compose.runtime.o_2
import androidx.compose.runtime.r2_2
import androidx.compose.runtime.v3_2
import androidx.compose.ui.h_2
import androidx.compose.ui.layout.w_2
import androidx.compose.ui.node.g_2
import androidx.compose.ui.platform.n1_2
import androidx.compose.ui.text.style.q_2

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.component.ButtonsKt
import com.bramerel.dropin.core.ui.component.InfoSectionKt
import com.bramerel.dropin.core.ui.component.InfoTemplateKt
import com.bramerel.dropin.core.ui.component.PhotosKt
import com.bramerel.dropin.core.ui.component.TitlesKt
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getOpenStatus

import h0.r0_2

import r0.c_2

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * Captures everything the body needs, so invoke can run with only a Composer and change flags.
 * dirty1 is read only to derive the flags passed to EventPager, and the address click handler
 * exists only when both address and poiInfo are set.
 */
internal class PoiDetailMainContentLambda(
    private val config: DIConfig,
    private val poiInfo: Poi?,
    private val events: List<Event>,
    private val onEventClick: (Event) -> Unit,
    private val dirty1: Int,
    private val address: String?,
    private val categoryString: String?,
    private val isPHToday: Boolean,
    private val onDirectionClick: (Poi) -> Unit,
    private val onShareClick: (Poi) -> Unit,
    private val onAddressClick: (Poi) -> Unit,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    /**
     * All rendering happens in the else branch, and the o_2.H() checks at its start and end
     * bracket the whole content as a pair.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.s()) {
            composer.B()
        } else {
            if (o_2.H()) {
                o_2.Q(
                    -466245968, changed, -1,
                    "com.bramerel.dropin.core.ui.screen.poi.PoiDetailMainContent.<anonymous>.<anonymous> (PoiDetailScreen.kt:164)"
                )
            }
            val emptyModifier = h_2.Companion
            // The first dp value adds 40 to mainHorizontalPadding, so a padding of 16 gives 56
            // here, while mainHorizontalPadding is also passed on its own; the 20 is the remaining
            // explicit value.
            val columnModifier = e0_2.m(
                q0_2.n(emptyModifier, 0.0f, 1, null),
                a2.h_2.g(mainHorizontalPadding + a2.h_2.g(40f)),
                0.0f,
                mainHorizontalPadding,
                a2.h_2.g(20f),
                2,
                null
            )

            // Header column: address, category and open status
            composer.e(-483455358)
            val arrangement = b_2.a
            val alignmentCompanion = androidx.compose.ui.b_2.Companion
            val columnMeasurePolicy = l_2.a(arrangement.g(), alignmentCompanion.k(), composer, 0)
            composer.e(-1323940314)
            val columnDensity = composer.C(n1_2.d())
            val columnLayoutDirection = composer.C(n1_2.i())
            val columnViewConfiguration = composer.C(n1_2.m())
            val nodeCompanion = g_2.Companion
            val columnFactory = nodeCompanion.a()
            val columnContent = w_2.b(columnModifier)
            if (composer.v() == null) {
                j_2.c()
            }
            composer.r()
            if (composer.m()) {
                composer.y(columnFactory)
            } else {
                composer.H()
            }
            composer.t()
            val columnUpdater = v3_2.a(composer)
            v3_2.c(columnUpdater, columnMeasurePolicy, nodeCompanion.e())
            v3_2.c(columnUpdater, columnDensity, nodeCompanion.c())
            v3_2.c(columnUpdater, columnLayoutDirection, nodeCompanion.d())
            v3_2.c(columnUpdater, columnViewConfiguration, nodeCompanion.h())
            composer.h()
            columnContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
            composer.e(2058660585)
            // A null address is shown as an empty string, so the address text is still emitted.
            val addressText = address ?: ""
            val theme = DropInTheme
            val textStyles = theme.getTextStyles(composer, 6)
            val weight = DropInTextStyles.Weight.Regular
            val addressStyle = textStyles.footnote(weight)
            r0_2.b(
                addressText, null, theme.getColors(composer, 6).titleTextColor, 0L, null, null, null, 0L, null,
                null, 0L, q_2.Companion.b(), false, 1, 0, null, addressStyle, composer, 0, 3120, 55290
            )
            composer.e(-1898456722)
            // The category text and the 6 dp gap above it appear together, only for a non-null
            // category. The category uses subTitleTextColor, while the address uses
            // titleTextColor.
            if (categoryString != null) {
                t0_2.a(q0_2.o(emptyModifier, a2.h_2.g(6f)), composer, 6)
                val categoryStyle = theme.getTextStyles(composer, 6).footnote(weight)
                r0_2.b(
                    categoryString, null, theme.getColors(composer, 6).subTitleTextColor, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, categoryStyle, composer, 0, 0, 65530
                )
            }
            composer.P()
            t0_2.a(q0_2.o(emptyModifier, a2.h_2.g(6f)), composer, 6)
            // The open status is gated by the Description entry of poiDetailInfos, not by a
            // separate entry. When that entry is missing or poiInfo is null, OpenAndDistanceRow
            // receives null; otherwise isPHToday is forwarded to getOpenStatus.
            val openStatus =
                if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Description) && poiInfo != null) poiInfo.getOpenStatus(
                    isPHToday
                ) else null
            TitlesKt.OpenAndDistanceRow(openStatus, null, composer, 48)
            composer.P()
            composer.Q()
            composer.P()
            composer.P()

            // Directions and Share buttons
            val rowModifier = e0_2.j(emptyModifier, mainHorizontalPadding, a2.h_2.g(0f))
            // The row repeats the header column's construction sequence with its own measure
            // policy, modifier and node setup, so the two sequences must stay parallel.
            composer.e(693286680)
            val rowMeasurePolicy = n0_2.a(arrangement.f(), alignmentCompanion.l(), composer, 0)
            composer.e(-1323940314)
            val rowDensity = composer.C(n1_2.d())
            val rowLayoutDirection = composer.C(n1_2.i())
            val rowViewConfiguration = composer.C(n1_2.m())
            val rowFactory = nodeCompanion.a()
            val rowContent = w_2.b(rowModifier)
            if (composer.v() == null) {
                j_2.c()
            }
            composer.r()
            if (composer.m()) {
                composer.y(rowFactory)
            } else {
                composer.H()
            }
            composer.t()
            val rowUpdater = v3_2.a(composer)
            v3_2.c(rowUpdater, rowMeasurePolicy, nodeCompanion.e())
            v3_2.c(rowUpdater, rowDensity, nodeCompanion.c())
            v3_2.c(rowUpdater, rowLayoutDirection, nodeCompanion.d())
            v3_2.c(rowUpdater, rowViewConfiguration, nodeCompanion.h())
            composer.h()
            rowContent.invoke(r2_2.a(r2_2.b(composer)), composer, 0)
            composer.e(2058660585)
            // The click lambda reads poiInfo at tap time, so a tap while poiInfo is null does
            // nothing instead of calling onDirectionClick.
            ButtonsKt.DirectionButton(
                o0_2.b(p0_2.a, emptyModifier, 1.0f, false, 2, null),
                { this.poiInfo?.let { poi -> onDirectionClick(poi) } },
                composer, 0, 0
            )
            composer.e(309408342)
            // With shareButtonDisplay false, neither the share button nor the 12 dp gap before it
            // is emitted, and the direction button is alone in the row.
            if (this.config.shareButtonDisplay) {
                t0_2.a(q0_2.t(emptyModifier, a2.h_2.g(12f)), composer, 6)
                ButtonsKt.ShareButton(
                    null, false,
                    { this.poiInfo?.let { poi -> onShareClick(poi) } },
                    composer, 0, 3
                )
            }
            composer.P()
            composer.P()
            composer.Q()
            composer.P()
            composer.P()
            t0_2.a(q0_2.o(emptyModifier, a2.h_2.g(16f)), composer, 6)

            // Photos: large size first, then original, then small
            composer.e(309408651)
            // Each photo yields one URL, taken from the large size, else original, else small. A
            // photo with none of the three yields an empty string, and a null poiInfo or photos
            // list yields an empty list. The !! throws NullPointerException if getFullPoiPhotoUrl
            // returns null for the chosen size.
            if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Photos)) {
                val photoUrls = poiInfo?.photos?.map { photo ->
                    val large = photo.photoSizes.large
                    val original = photo.photoSizes.original
                    val small = photo.photoSizes.small
                    when {
                        large != null -> large.url.getFullPoiPhotoUrl()!!
                        original != null -> original.url.getFullPoiPhotoUrl()!!
                        small != null -> small.url.getFullPoiPhotoUrl()!!
                        else -> ""
                    }
                } ?: emptyList()
                PhotosKt.Photos_hFKHopI(photoUrls, a2.h_2.g(0f), 0.0f, 0.0f, composer, 56, 12)
            }
            composer.P()

            // Description
            composer.e(309409422)
            // There are three exclusive outcomes. If descriptions is present,
            // descriptionWithLocale is shown and description is never consulted. Otherwise a
            // non-empty description is shown, and otherwise nothing appears. Both display branches
            // also require the Description entry and put 7 dp above and 15 dp below the text.
            if (poiInfo != null) {
                // 优先使用descriptions对象
                if (poiInfo.descriptions != null) {
                    composer.e(-1898454686)
                    if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Description)) {
                        t0_2.a(q0_2.o(h_2.Companion, a2.h_2.g(7f)), composer, 6)
                        InfoTemplateKt.Description(poiInfo.descriptionWithLocale, null, composer, 0, 2)
                        t0_2.a(q0_2.o(h_2.Companion, a2.h_2.g(15f)), composer, 6)
                    }
                    composer.P()
                } else if (!poiInfo.description.isNullOrEmpty()) {
                    // 如果没有descriptions，fallback到普通description
                    composer.e(-1898454334)
                    if (config.poiDetailInfos.contains(DIConfig.PoiDetailInfo.Description)) {
                        t0_2.a(q0_2.o(h_2.Companion, a2.h_2.g(7f)), composer, 6)
                        InfoTemplateKt.Description(poiInfo.description, null, composer, 0, 2)
                        t0_2.a(q0_2.o(h_2.Companion, a2.h_2.g(15f)), composer, 6)
                    }
                    composer.P()
                } else {
                    composer.e(-1898454040)
                    composer.P()
                }
            }
            composer.P()

            // Events Pager
            composer.e(309410147)
            if (events.isNotEmpty()) {
                // The last argument keeps bits 4 to 6 of dirty1 moved up by three places and
                // always sets 0x40. For example, dirty1 = 0x30 shifts to 0x180, stays 0x180 after
                // the 0x380 mask, and becomes 0x1C0 with 0x40. The title is null when
                // config.evenTitle is null.
                PoiDetailScreenKt.EventPager(
                    config.evenTitle?.nameWithLocale,
                    events,
                    onEventClick,
                    composer,
                    ((dirty1 shl 3) and 0x380) or 0x40
                )
            }
            composer.P()

            // Show detailed poi details
            if (config.showPoiDetail) {
                composer.e(309410419)
                // The 20 dp gap is added only when the event pager was not shown, so the details
                // section then starts 20 dp below the preceding content.
                if (events.isEmpty()) {
                    t0_2.a(q0_2.o(h_2.Companion, a2.h_2.g(20f)), composer, 6)
                }
                composer.P()
                // The handler given to Details is non-null only when both address and poiInfo are
                // non-null; in every other case Details receives null and onAddressClick cannot
                // fire.
                InfoSectionKt.DetailsSection(
                    c_2.b(composer, 1115348189, true, { detailsComposer: Composer, _: Int ->
                        Details(
                            address?.let { _ ->
                                poiInfo?.let { poi ->
                                    { onAddressClick(poi) }
                                }
                            },
                            detailsComposer,
                            0
                        )
                    }),
                    composer, 6
                )
            }
            if (o_2.H()) {
                o_2.P()
            }
        }
    }
}
