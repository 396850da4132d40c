/*
 * Builds the detail rows of a place or event screen: opening hours, special hours, service hours,
 * a collapsible description, address, phone, email, website and an event card. Most public
 * functions draw nothing when their main input is null, empty or not recognized. Otherwise they
 * format text and hand it to the private InfoTemplate, which lays out an icon, a text block and an
 * optional trailing slot, with 20dp of space above and below and an optional divider. OpeningHour
 * and ServiceHours share getDisplayDay and dayMap to turn day codes into localized names.
 * Description and EventOfPoi cut their text to three lines, with a "show more" row that expands
 * it.
 */
package com.bramerel.dropin.core.ui.component

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.api.constant.goBrowser
import com.bramerel.dropin.api.constant.goEmail
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.videoFixHeight
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.applyHtmlTag
import com.bramerel.dropin.core.utils.logD

/**
 * Draws one text block with one line per distinct day part. The trailing slot shows
 * OpenAndDistanceRow with the given isOpen and no distance, so a null isOpen is passed straight
 * through.
 */
@Composable
fun OpeningHour(hours: String?, isOpen: Boolean? = null) {
    // A null or empty hours string draws nothing, not even an empty row.
    if (!hours.isNullOrEmpty()) {
        // Each entry is read as "<days> <hours>", for example "Mo-Fr 09:00-12:00;Mo-Fr
        // 13:00-18:00;Sa off".
        val splitExByTimes = hours.split(";")
        val actualText = StringBuilder()
        // "24/7" anywhere in the string replaces the whole text with the always-open string, and
        // all other entries are ignored.
        if (hours.contains("24/7")) {
            actualText.append(stringResource(id = R.string.always_open))
        } else {
            // group the entries by their day part (text before the first space)
            val newHours =
                splitExByTimes.groupBy { splitExBySpace -> splitExBySpace.split(" ")[0] }
            // groupBy keeps keys in the order they first appear. In the example above there are
            // two keys: "Mo-Fr" with two entries and "Sa" with one.
            newHours.keys.forEachIndexed { index, key ->
                val displayDay = getDisplayDay(key)
                // Only the second space-separated token of each entry is kept, and the tokens for
                // one key are joined with "; ". "Mo-Fr" becomes "09:00-12:00; 13:00-18:00". An
                // entry without a space makes index 1 throw.
                val displayHour = getDisplayHour(newHours[key]!!.joinToString("; ") { entry ->
                    entry.split(" ")[1]
                })
                // The template puts the localized day text and hour text into one display line.
                val lineStr =
                    stringResource(id = R.string.opening_hours_template, displayDay, displayHour)
                "$index: $displayDay - $displayHour".logD()
                actualText.append(lineStr)
                // The newline goes only between lines, so the text has no trailing blank line.
                if (index != newHours.keys.size - 1) {
                    actualText.append("\n")
                }
            }
        }
        InfoTemplate(
            iconPainter = painterResource(id = R.drawable.icon_opening_hour),
            text = actualText.toString(),
            extraContent = { OpenAndDistanceRow(isOpen, null) }
        )
    }
}

/**
 * Shows a dated special-hours notice as a heading line followed by a formatted line, with no
 * trailing slot.
 */
@Composable
fun SpecialHours(specialHours: Poi.SpecialHours?) {
    // All four values are needed. If any one is null the function returns before any layout is
    // emitted.
    if (specialHours == null || specialHours.hours == null || specialHours.startDate == null || specialHours.endDate == null) {
        return
    }

    // Maps two-digit month numbers to string resources. A month such as "3", with no leading zero,
    // is not a key, so the lookups below throw on the !!.
    val monthMap = mapOf<String, Int>(
        "01" to R.string.month_jan,
        "02" to R.string.month_feb,
        "03" to R.string.month_mar,
        "04" to R.string.month_apr,
        "05" to R.string.month_may,
        "06" to R.string.month_jun,
        "07" to R.string.month_jul,
        "08" to R.string.month_aug,
        "09" to R.string.month_sep,
        "10" to R.string.month_oct,
        "11" to R.string.month_nov,
        "12" to R.string.month_dec
    )
    // Dates are split on "-" and read by position: index 1 is the month and index 2 is the day.
    // Index 0 (the year) is never shown.
    val startDate = specialHours.startDate.split("-")
    val endDate = specialHours.endDate.split("-")
    val startMonth = stringResource(id = monthMap[startDate[1]]!!)
    val endMonth = stringResource(id = monthMap[endDate[1]]!!)
    // The template receives, in order: start day, start month name, end day, end month name and
    // the hours text.
    val specialHoursText = stringResource(
        id = R.string.special_hours_template,
        startDate[2],
        startMonth,
        endDate[2],
        endMonth,
        specialHours.hours
    )

    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_special_hours),
        text = stringResource(id = R.string.special_hours) + "\n" + specialHoursText,
    )
}

/**
 * Shows one service-hours row, with an icon and label chosen by the exact category string. The
 * trailing slot stacks the hours and the phone number.
 */
@Composable
fun ServiceHours(serviceHours: Poi.ServiceHours) {
    // -1 is only a placeholder. Every matching branch sets both values, and the else branch
    // returns, so -1 never reaches painterResource or stringResource.
    var icon = -1;
    var textId = -1;
    // Categories are matched as whole exact strings. Any other value, including a different case
    // or a prefix, draws nothing.
    when (serviceHours.category) {
        "servicehours.drive_through" -> {
            icon = R.drawable.icon_service_hours_drive_through
            textId = R.string.service_hours_drive_through
        }

        "servicehours.retail.pharmacy_hours" -> {
            icon = R.drawable.icon_service_hours_pharmacy
            textId = R.string.service_hours_pharmacy
        }

        "servicehours.curbside_pickup" -> {
            icon = R.drawable.icon_service_hours_curbside_pickup
            textId = R.string.service_hours_curbside_pickup
        }

        "servicehours.delivery_service" -> {
            icon = R.drawable.icon_service_hours_delivery
            textId = R.string.service_hours_delivery
        }

        "servicehours.special_seniorhours" -> {
            icon = R.drawable.icon_service_hours_senior_special_service
            textId = R.string.service_hours_senior_special_service
        }

        "servicehours.dining.food_services.takeout_hours" -> {
            icon = R.drawable.icon_service_hours_takeaway
            textId = R.string.service_hours_takeaway
        }

        "servicehours.financialinstitutes.bank_services.atmhours" -> {
            icon = R.drawable.icon_service_hours_atm
            textId = R.string.service_hours_atm
        }

        "servicehours.retail.photoshop_hours" -> {
            icon = R.drawable.icon_service_hours_photo_processing
            textId = R.string.service_hours_photo
        }

        else -> {
            return
        }
    }
    InfoTemplate(
        iconPainter = painterResource(id = icon),
        text = stringResource(id = textId),
        extraContent = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // The hours value must be "<days> <time>". The day part is localized through
                // getDisplayDay and the time is kept as given. Tokens after the second are
                // dropped, and a value without a space makes it[1] throw.
                val hoursContent = serviceHours.hours.split(" ").let {
                    "${getDisplayDay(it[0])} ${it[1]}"
                }
                Text(
                    text = hoursContent,
                    color = DropInTheme.colors.commonTextColor,
                    style = DropInTheme.textStyles.body(DropInTextStyles.Weight.Regular)
                )
                // The phone is plain text here. InfoTemplate gets no onClick, so this row does not
                // open the dialer the way Contact does.
                Text(
                    text = serviceHours.phone,
                    color = DropInTheme.colors.commonTextColor,
                    style = DropInTheme.textStyles.body(DropInTextStyles.Weight.Regular)
                )
            }
        }
    )
}

/**
 * This is a composable getter rather than a stored map, because stringResource needs a
 * composition. The map is rebuilt on every read, so it follows the current locale.
 */
private val dayMap: Map<String, String>
    @Composable
    get() = mapOf<String, String>(
        "Mo" to stringResource(R.string.day_mo),
        "Tu" to stringResource(R.string.day_tu),
        "We" to stringResource(R.string.day_we),
        "Th" to stringResource(R.string.day_th),
        "Fr" to stringResource(R.string.day_fr),
        "Sa" to stringResource(R.string.day_sa),
        "Su" to stringResource(R.string.day_su),
        "PH" to stringResource(R.string.day_ph)
    )

/**
 * Mo, Tu,We,Th,Fr,Sa,Su,PH(public holiday)
 */
@Composable
private fun getDisplayDay(day: String): String {
    "getDisplayDay $day".logD()
    // The input is a comma list whose parts are either one code or a two-code range. For example,
    // "Mo-Fr,Su" becomes the range template filled with the Monday and Friday names, then "," and
    // the Sunday name.
    val displayDay = day.split(",")
        .map {
            "split by , :$it".logD()
            // A part with "-" is split, and only its first two codes fill the range template. Any
            // third code still goes through the lookup but is not shown.
            if (it.contains("-")) {
                val weekDay = it.split("-").map { dayPart ->
                    "split by - :$dayPart".logD()
                    // Inside a range, an unknown code throws on the !!.
                    dayMap[dayPart]!!
                }
                stringResource(
                    id = R.string.opening_hours_range_template, weekDay[0],
                    weekDay[1]
                )
            } else {
                // A single code not in dayMap gives null. joinToString then writes it as the text
                // "null" instead of throwing.
                dayMap[it]
            }
        }
        .joinToString(",")
    return displayDay
}

@Composable
private fun getDisplayHour(hour: String): String {
    var newHour = hour
    // The match is a substring test. Any hour text containing "off", such as "09:00-12:00; off",
    // is replaced by the whole off string, and its times are lost.
    if (hour.contains("off")) {
        newHour = stringResource(R.string.opening_hours_off)
    }
    return newHour
}

@Composable
fun Description(description: String?, paddingValues: PaddingValues = PaddingValues(horizontal = com.bramerel.dropin.core.ui.mainHorizontalPadding)) {
    // Only null is skipped. An empty string still draws the column, the spacer and, for the first
    // layout, the show-more state.
    if (description == null) {
        return
    }

    Column(
        modifier = Modifier
            .padding(paddingValues)
    ) {
        // Starts true, so the first layout is capped at three lines. onTextLayout then sets it to
        // whether the text really overflowed, which hides the button for short text. After a tap
        // sets it false, maxLines becomes unlimited, the layout reports no overflow, and the state
        // stays false.
        var isShowMoreButton by remember { mutableStateOf(true) }
        val maxLine = 3
        // Turns literal backslash-n pairs in the source text into real line breaks before layout.
        val desc = description.replace("\\n", "\n")
        // animateContentSize animates the height change when maxLines goes from three to
        // unlimited.
        Text(
            text = desc,
            modifier = Modifier.animateContentSize(),
            color = DropInTheme.colors.commonTextColor,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (isShowMoreButton) maxLine else Int.MAX_VALUE, // 设置最大行数
            onTextLayout = { result ->
                isShowMoreButton = result.hasVisualOverflow
            }
        )
        Spacer(modifier = Modifier.height(5.dp))
        // The show-more row fades and resizes in and out with the same flag that limits the text.
        // It disappears once the text is expanded.
        AnimatedVisibility(
            visible = isShowMoreButton,
        ) {
            Row(
                modifier = Modifier.clickable {
                    isShowMoreButton = false
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.text_show_more),
                    color = DropInTheme.colors.subTitleTextColor,
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "",
                    tint = DropInTheme.colors.subTitleTextColor
                )
            }

        }
    }

}

/**
 * A null address draws nothing. A null distance leaves the trailing slot empty, and onClick is
 * passed through unchanged.
 */
@Composable
fun Address(address: String?, distance: Int?, onClick: (() -> Unit)? = null) {
    if (address != null) {
        InfoTemplate(
            iconPainter = painterResource(id = R.drawable.icon_address),
            text = address,
            onClick = onClick,
            extraContent = {
                if (distance != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(ImageVector.vectorResource(id = R.drawable.icon_right_direction), "")
                        // The distance is printed as the raw integer followed by "m", with no unit
                        // conversion or rounding.
                        Text(
                            text = "${distance}m",
                            style = DropInTheme.textStyles.caption2(DropInTextStyles.Weight.Regular),
                            color = DropInTheme.colors.commonTextColor
                        )
                    }
                }
            }
        )
    }
}

/**
 * Shows the phone number, and tapping it opens a dial intent. The padding and divider options are
 * passed to InfoTemplate.
 */
@Composable
fun Contact(phone: String?, horizontalPadding: Dp = mainHorizontalPadding, needDivider: Boolean = true) {
    val context = LocalContext.current
    if (phone != null) {
        InfoTemplate(
            horizontalPadding = horizontalPadding,
            needDivider = needDivider,
            iconPainter = painterResource(id = R.drawable.icon_contact),
            text = phone,
            onClick = {
                context.startActivity(
                    Intent().apply {
                        action = Intent.ACTION_DIAL
                        data = Uri.parse("tel:$phone")
                    }
                )
            }
        )
    }
}

/**
 * Same pattern as Contact, but the tap calls goEmail with the context and the address.
 */
@Composable
fun Email(
    email: String?,
    horizontalPadding: Dp = mainHorizontalPadding,
    needDivider: Boolean = true
) {
    if (email != null) {
        val context = LocalContext.current
        InfoTemplate(
            horizontalPadding = horizontalPadding,
            needDivider = needDivider,
            iconPainter = painterResource(id = R.drawable.icon_email), text = email,
            onClick = { goEmail(context, email) }
        )
    }
}

/**
 * Shows the name as a bold title and the URL as a caption in the trailing slot. A null website
 * hides the whole row, even when a name is given.
 */
@Composable
fun Website(name: String, website: String?) {
    val context = LocalContext.current
    if (website != null) {
        InfoTemplate(
            iconPainter = painterResource(id = R.drawable.icon_website), text = name,
            titleHighlight = true,
            onClick = { goBrowser(context, website) },
            extraContent = {
                Text(
                    text = website,
                    color = DropInTheme.colors.subTitleTextColor,
                    style = DropInTheme.textStyles.caption2(DropInTextStyles.Weight.Regular)
                )
            }
        )
    }
}

/**
 * Shared row layout. The whole column, including the spacers and divider, becomes one tap target
 * when onClick is given.
 */
@Composable
private fun InfoTemplate(
    iconPainter: Painter,
    text: String,
    titleHighlight: Boolean = false,
    horizontalPadding: Dp = mainHorizontalPadding,
    needDivider: Boolean = true,
    onClick: (() -> Unit)? = null,
    extraContent: @Composable (() -> Unit)? = null
) {
    // Padding comes before clickable, so the tap and ripple area is the padded-in content and not
    // the horizontal padding.
    var modifier = Modifier
        .fillMaxWidth()
        .padding(
            horizontal = horizontalPadding,
            vertical = 0.dp
        )
    // Without onClick, no clickable modifier is added, so the row gives no ripple or click
    // semantics.
    if (onClick != null) {
        modifier = modifier.clickable {
            onClick()
        }
    }
    Column(modifier = modifier) {
        Spacer(modifier = Modifier.height(20.dp))
        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            // The three parts are linked to each other in both directions across the width. The
            // icon and the trailing slot have weight 0 and the title has weight 1.
            val (icon, title, extra) = createRefs()
            // The icon is fixed at 20dp and tinted with the theme icon color, so the same drawable
            // can be used in every row.
            Image(
                painter = iconPainter,
                contentDescription = "", modifier = Modifier
                    .size(20.dp)
                    .constrainAs(icon) {
                        width = Dimension.value(20.dp)
                        height = Dimension.value(20.dp)
                        start.linkTo(parent.start)
                        end.linkTo(title.start)
                        // The icon is centered vertically on the title, so it stays level with a
                        // multi-line title.
                        top.linkTo(title.top)
                        bottom.linkTo(title.bottom)
                        horizontalChainWeight = 0f
                    },
                colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
            )

            Text(
                text = text,
                modifier = Modifier.constrainAs(title) {
                    start.linkTo(icon.end, margin = 5.dp)
                    end.linkTo(extra.start, margin = 10.dp)
                    // fillToConstraints makes the title take the width left between the icon (plus
                    // 5dp) and the trailing slot (plus 10dp), wrapping long text instead of
                    // pushing the slot off screen.
                    width = Dimension.fillToConstraints
                    horizontalChainWeight = 1f
                    top.linkTo(extra.top)
                    bottom.linkTo(extra.bottom)
                },
                color = DropInTheme.colors.commonTextColor,
                lineHeight = 23.sp,
                style = DropInTheme.textStyles.subHeadline(if (titleHighlight) DropInTextStyles.Weight.Bold else DropInTextStyles.Weight.Regular)
            )
            Box(modifier = Modifier.constrainAs(extra) {
                start.linkTo(title.end)
                end.linkTo(parent.end)
                horizontalChainWeight = 0f
                // The trailing slot keeps its natural width, so any space it takes is removed from
                // the title's share.
                width = Dimension.wrapContent
                top.linkTo(title.top)
                bottom.linkTo(title.bottom)
            }) {
                // With null extraContent the box is still placed, but it is empty and has no
                // width.
                extraContent?.invoke()
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        if (needDivider) {
            MyDivider()
        }
    }
}

/**
 * Shows an event as a bold, tappable title row. The trailing slot holds media, a collapsible
 * linked description, the date range and the time range. A tap on the row passes the event to
 * onClick.
 */
@Composable
fun EventOfPoi(event: Event, onClick: (Event) -> Unit) {
    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_poi_event),
        text = event.getNameWithLocale(),
        titleHighlight = true,
        onClick = { onClick(event) },
        extraContent = {
            Column {
                // A video URL is preferred over a banner photo. A missing URL is passed as "", and
                // only a null result from getFullEventPhotoUrl skips that media.
                val mediaUrl = getFullEventPhotoUrl(event.videos?.firstOrNull()?.url ?: "")
                val mediaUrl2 = getFullEventPhotoUrl(event.banners?.firstOrNull()?.mediumPhoto ?: "")
                if (mediaUrl != null) {
                    // The player's height is capped at videoFixHeight and clipped to the theme
                    // image shape.
                    VideoPlayer(
                        mediaUrl, Modifier
                            .fillMaxWidth()
                            .heightIn(max = videoFixHeight)
                            .padding(top = 10.dp)
                            .clip(DropInTheme.shapes.imageShape), true
                    )
                } else if (mediaUrl2 != null) {
                    // The banner is scaled to the full width, keeping its aspect ratio, and loaded
                    // with Coil.
                    AsyncImage(
                        model = mediaUrl2,
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp)
                            .wrapContentSize()
                            .clip(DropInTheme.shapes.imageShape),
                        contentScale = ContentScale.FillWidth
                    )
                }
                Column {
                    Spacer(modifier = Modifier.height(10.dp))
                    // Same three-line collapse as Description. It starts limited, is corrected by
                    // the first onTextLayout, and is turned off for good by tapping show more.
                    var hasOverFlow by remember { mutableStateOf(true) }
                    val maxLine = 3
                    // applyHtmlTag gives the annotated text and a nullable collection of link
                    // targets. Only annotations whose item appears in that collection are opened
                    // on tap.
                    val (descriptionWithHtml, urls) = event.getDescriptionWithLocale().applyHtmlTag()
                    val context = LocalContext.current
                    // Taps on text without an annotation in urls do nothing here. Taps that miss
                    // the ClickableText still reach the row's onClick.
                    ClickableText(
                        text = descriptionWithHtml,
                        modifier = Modifier.animateContentSize(),
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                            .copy(color = DropInTheme.colors.commonTextColor),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = if (hasOverFlow) maxLine else Int.MAX_VALUE,
                        onTextLayout = { result ->
                            hasOverFlow = result.hasVisualOverflow
                        },
                        onClick = { offset ->
                            // open the link annotated at the tapped position
                            descriptionWithHtml.getStringAnnotations(offset, offset)
                                .firstOrNull { it.item in urls.orEmpty() }
                                ?.let { goBrowser(context, it.item) }
                        }
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    AnimatedVisibility(visible = hasOverFlow) {
                        Row(
                            modifier = Modifier.clickable {
                                hasOverFlow = false
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.text_show_more),
                                color = DropInTheme.colors.subTitleTextColor,
                                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowDown, contentDescription = "",
                                tint = DropInTheme.colors.subTitleTextColor
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row {
                    Image(
                        painter = painterResource(R.drawable.icon_calender),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The dates are shown as received, inside the same range template the opening
                    // hours use.
                    Text(
                        text = stringResource(
                            R.string.opening_hours_range_template,
                            event.startDate, event.endDate
                        ),
                        color = DropInTheme.colors.commonTextColor,
                        lineHeight = 23.sp,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row {
                    Image(
                        painter = painterResource(R.drawable.icon_opening_hour),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Keeps the first five characters, so "09:30:00" becomes "09:30". A start or
                    // end time shorter than five characters throws
                    // StringIndexOutOfBoundsException.
                    val startTimeStr = event.startTime.substring(0, 5)
                    val endTimeStr = event.endTime.substring(0, 5)
                    Text(
                        text = stringResource(
                            R.string.opening_hours_range_template,
                            startTimeStr,
                            endTimeStr
                        ),
                        color = DropInTheme.colors.commonTextColor,
                        lineHeight = 23.sp,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                    )
                }
            }
        }
    )
}
