/*
 * Renders the rows of a place's detail screen: special hours, service hours, opening hours,
 * website, phone, email, address and description. Most public composables return early when their
 * data is missing, format the data into a string and pass it to the private InfoTemplate.
 * InfoTemplate lays out an icon, the text, optional extra content below the text and a divider,
 * and makes the row clickable only when a handler is given. Hour strings are parsed by splitting
 * on ";" and on spaces, and day codes are turned into localized names through dayMap and
 * getDisplayDay. Description works differently: it keeps its own expanded state and a "show more"
 * control.
 */
package com.bramerel.dropin.core.ui.components

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.net.toUri
import com.bramerel.dropin.R
import com.bramerel.dropin.core.data.remote.model.ServiceHours
import com.bramerel.dropin.core.data.remote.model.SpecialHours
import com.bramerel.dropin.core.ui.mainVerticalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.logD

/**
 * Shared row layout: 20dp of space above and below the icon-and-text block, then a divider, with
 * the whole column padded horizontally by mainVerticalPadding.
 */
@Composable
private fun InfoTemplate(
    iconPainter: Painter,
    text: String,
    onClick: (() -> Unit)? = null,
    extraContent: (@Composable () -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(mainVerticalPadding, 0.dp)
            .let { modifier ->
                if (onClick != null) {
                    modifier.clickable { onClick() }
                } else {
                    modifier
                }
            }
    ) {
        Spacer(modifier = Modifier.height(20.dp))

        // Icon, main text and extra content below the text
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The three references constrain each other: icon sits beside mainText, and extra sits
            // below mainText, so each constraint needs the others to exist.
            val (icon, mainText, extra) = createRefs()

            // Main icon (aligned with the top of the main text)
            Image(
                painter = iconPainter,
                contentDescription = "",
                modifier = Modifier
                    .size(20.dp)
                    .constrainAs(icon) {
                        start.linkTo(parent.start)
                        // The icon's top follows the text's top, not the parent's, so it lines up
                        // with the first line even when the text wraps onto several lines.
                        top.linkTo(mainText.top)
                        // Together with mainText's start linking to icon.end, this forms a two-way
                        // link with a 10dp gap between the icon and the text.
                        end.linkTo(mainText.start, 10.dp)
                    },
                colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor)
            )

            // Main text
            Text(
                text = text,
                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.commonTextColor,
                modifier = Modifier.constrainAs(mainText) {
                    top.linkTo(parent.top)
                    start.linkTo(icon.end)
                    end.linkTo(parent.end)
                    bottom.linkTo(extra.top)
                    // fillToConstraints makes the text take exactly the width between the icon and
                    // the parent's end, so long text wraps instead of overflowing.
                    width = Dimension.fillToConstraints
                },
                lineHeight = 23.sp
            )

            // Extra content (below main text)
            Box(
                modifier = Modifier.constrainAs(extra) {
                    top.linkTo(mainText.bottom)
                    // The extra content starts where the text starts, so it is indented past the
                    // icon and aligned with the text.
                    start.linkTo(mainText.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                }
            ) {
                // The Box is always composed, even with no extra content, because mainText's
                // bottom is constrained to extra.top; an empty Box just adds no height.
                if (extraContent != null) {
                    extraContent()
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Divider
        MyDivider()
    }
}

@Composable
fun SpecialHours(specialHours: SpecialHours?) {
    // A null value renders nothing, so there is no row and no divider.
    if (specialHours == null) return
    val monthStringMap = mapOf(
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
    // Dates are split on "-" and read as year, month, day; index 1 is the month and index 2 is the
    // day. For example, a month part of "07" maps to month_jul, and a day part of "05" is shown as
    // is, keeping its leading zero.
    val dateStartList = specialHours.startDate.split("-")
    val dateEndList = specialHours.endDate.split("-")
    val startDayString = dateStartList[2]
    // The month must be exactly one of "01" to "12"; any other text makes the map lookup null and
    // the !! throws. A date with fewer than three parts throws on the index.
    val startMonthString = stringResource(id = monthStringMap[dateStartList[1]]!!)
    val endDayString = dateEndList[2]
    val endMonthString = stringResource(id = monthStringMap[dateEndList[1]]!!)
    // The template arguments are given in the order start day, start month, end day, end month,
    // hours.
    val text = stringResource(
        id = R.string.special_hours_template,
        startDayString,
        startMonthString,
        endDayString,
        endMonthString,
        specialHours.hours
    )
    val title = stringResource(id = R.string.special_hours)
    // The title and the formatted range are joined with a newline into one text block, with no
    // click handler and no extra content.
    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_special_hours),
        text = "$title\n$text"
    )
}

@Composable
fun ServiceHours(serviceHours: ServiceHours) {
    // The category string picks both the title and the icon; a category not listed here returns
    // before anything is composed, so no row is shown.
    val (title, iconId) = when (serviceHours.category) {
        "servicehours.drive_through" -> Pair(
            stringResource(id = R.string.service_hours_drive_through),
            R.drawable.icon_service_hours_drive_through
        )

        "servicehours.dining.food_services.takeout_hours" -> Pair(
            stringResource(id = R.string.service_hours_takeaway),
            R.drawable.icon_service_hours_takeaway
        )

        "servicehours.curbside_pickup" -> Pair(
            stringResource(id = R.string.service_hours_curbside_pickup),
            R.drawable.icon_service_hours_curbside_pickup
        )

        "servicehours.delivery_service" -> Pair(
            stringResource(id = R.string.service_hours_delivery),
            R.drawable.icon_service_hours_delivery
        )

        "servicehours.retail.pharmacy_hours" -> Pair(
            stringResource(id = R.string.service_hours_pharmacy),
            R.drawable.icon_service_hours_pharmacy
        )

        "servicehours.retail.photoshop_hours" -> Pair(
            stringResource(id = R.string.service_hours_photo),
            R.drawable.icon_service_hours_photo_processing
        )

        "servicehours.financialinstitutes.bank_services.atmhours" -> Pair(
            stringResource(id = R.string.service_hours_atm),
            R.drawable.icon_service_hours_atm
        )

        "servicehours.special_seniorhours" -> Pair(
            stringResource(id = R.string.service_hours_senior_special_service),
            R.drawable.icon_service_hours_senior_special_service
        )

        else -> {
            return
        }
    }
    InfoTemplate(
        iconPainter = painterResource(id = iconId),
        text = title,
        extraContent = {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // hours is expected as "<days> <time>". Only the first two space-separated parts
                // are used, and a value with no space throws on index 1. For example, "Mo-Fr
                // 08:00-20:00" becomes the localized range followed by " 08:00-20:00".
                val dayAndText = serviceHours.hours.split(" ")
                Text(
                    "${getDisplayDay(dayAndText[0])} ${dayAndText[1]}",
                    style = DropInTheme.textStyles.body(DropInTextStyles.Weight.Regular),
                    color = DropInTheme.colors.commonTextColor
                )
                // The phone number is shown as plain text under the hours, with no dial action,
                // unlike Contact.
                Text(
                    serviceHours.phone,
                    style = DropInTheme.textStyles.body(DropInTextStyles.Weight.Regular),
                    color = DropInTheme.colors.commonTextColor
                )
            }
        }
    )
}

@Composable
fun OpeningHour(hours: String?, isOpen: Boolean? = null) {
    // A null or empty string renders nothing.
    if (hours.isNullOrEmpty()) {
        return
    }
    val hourList = hours.split(";")
    val actualText = StringBuilder()

    // If "24/7" appears anywhere in the string, the whole block becomes the always-open text and
    // every other entry is ignored.
    if (hours.contains("24/7")) {
        val alwaysOpenText = stringResource(id = R.string.always_open)
        actualText.append(alwaysOpenText)
    } else {
        // Group the entries by their day part (text before the first space)
        val groupMap = hourList.groupBy { it.split(" ")[0] }

        // groupBy keeps keys in the order they first appear. For "Mo-Fr 08:00-12:00;Mo-Fr
        // 13:00-18:00;Sa off" the keys are "Mo-Fr" and "Sa", and the two Mo-Fr times are joined as
        // "08:00-12:00; 13:00-18:00".
        groupMap.keys.forEachIndexed { itemIndex, it ->
            val day = getDisplayDay(it)
            // Every entry in a group must contain a space; an entry with only a day part throws on
            // index 1.
            val hourForEachDay = groupMap[it]!!.joinToString("; ") { it.split(" ")[1] }
            // The check runs on the joined string, so if any time in the group contains "off", the
            // whole group shows the off text.
            val hour = getDisplayHour(hourForEachDay)

            val openingHoursTemplate =
                stringResource(id = R.string.opening_hours_template, day, hour)

            logD("${itemIndex}: $day - $hour")

            actualText.append(openingHoursTemplate)

            // A newline goes between groups but not after the last, so the text has no trailing
            // blank line.
            if (itemIndex != groupMap.keys.size - 1) {
                actualText.append("\n")
            }
        }
    }

    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_opening_hour),
        text = actualText.toString(),
        extraContent = {
            OpenAndDistanceRow(isOpen, null)
        }
    )
}


@Composable
fun Website(website: String?) {
    val context = LocalContext.current
    if (website == null) return
    // A tap sends an ACTION_VIEW intent with the raw website string parsed as a URI; the string is
    // used as given, with no scheme added.
    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_website),
        text = website,
        onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, website.toUri()))
        }
    )
}

@Composable
fun Contact(phone: String?) {
    val context = LocalContext.current

    if (phone == null) return

    // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; it does not place
    // the call.
    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_contact),
        text = phone,
        onClick = {
            val intent = Intent(Intent.ACTION_DIAL, "tel:$phone".toUri())
            context.startActivity(intent)
        }
    )
}

@Composable
fun Email(email: String?) {
    if (email == null) return

    // No onClick is passed, so the email row is display-only.
    InfoTemplate(
        iconPainter = painterResource(id = R.drawable.icon_email),
        text = email
    )
}

@Composable
fun Address(address: String?, distance: Int?, onClick: (() -> Unit)? = null) {
    // The row appears only when address is non-null. The distance line appears only when distance
    // is also non-null, and it shows the integer with an "m" suffix, for example 350 becomes
    // "350m".
    if (address != null) {
        InfoTemplate(
            iconPainter = painterResource(id = R.drawable.icon_address),
            text = address,
            onClick = onClick,
            extraContent = {
                if (distance != null) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Direction icon
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.icon_right_direction),
                            contentDescription = ""
                        )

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

@Composable
fun Description(description: String?) {
    if (description == null) return
    Column(
        modifier = Modifier
            .padding(mainVerticalPadding, 0.dp)
    ) {
        // The value starts true, so the first layout is capped at 3 lines. onTextLayout then sets
        // it to whether that capped layout overflowed, so text that fits in 3 lines hides the
        // button. After a tap sets it to false, maxLines becomes unlimited, the layout no longer
        // overflows, and it stays false.
        var isShowMoreButton by remember { mutableStateOf(true) }
        Text(
            description,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
            color = DropInTheme.colors.commonTextColor,
            maxLines = if (isShowMoreButton) 3 else Int.MAX_VALUE,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.animateContentSize(),
            onTextLayout = { textLayoutResult ->
                isShowMoreButton = textLayoutResult.didOverflowHeight
            }
        )
        Spacer(
            modifier = Modifier
                .height(5.dp)
        )
        // The "show more" row fades in and out with the state, while animateContentSize on the
        // text animates the height change when it expands.
        AnimatedVisibility(isShowMoreButton) {
            Row(
                modifier = Modifier
                    .clickable {
                        // Expanding is one-way here; nothing shown sets the state back to true, so
                        // the text stays expanded.
                        isShowMoreButton = false
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(id = R.string.text_show_more),
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                    color = DropInTheme.colors.subTitleTextColor
                )
                Spacer(
                    modifier = Modifier
                        .width(8.dp)
                )
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = "",
                    tint = DropInTheme.colors.subTitleTextColor
                )
            }
        }
    }
}

/**
 * The getter is composable because stringResource needs a composition. The map is rebuilt on each
 * read and maps the two-letter day codes and "PH" to localized strings.
 */
@get:Composable
val dayMap: Map<String, String>
    get() {
        val dayMap = mapOf(
            "Mo" to stringResource(R.string.day_mo),
            "Tu" to stringResource(R.string.day_tu),
            "We" to stringResource(R.string.day_we),
            "Th" to stringResource(R.string.day_th),
            "Fr" to stringResource(R.string.day_fr),
            "Sa" to stringResource(R.string.day_sa),
            "Su" to stringResource(R.string.day_su),
            "PH" to stringResource(R.string.day_ph)

        )
        return dayMap
    }

/**
 * Comma-separated parts are formatted one by one and joined again with ",". For example,
 * "Mo-Fr,Su" becomes the range template filled with the Mo and Fr names, then ",", then the Su
 * name.
 */
@Composable
private fun getDisplayDay(it: String): String {
    logD("getDisplayDay $it")
    // Day ranges such as "Mo-Fr" use the range template
    return it.split(",").map { day ->
        logD("split by , :$day")
        if (day.contains("-")) {
            val list = day.split("-")
            val string = list.map {
                logD("split by - :$it")
                // Each end of a range must be a key in dayMap; any other code makes the !! throw.
                dayMap[it]!!
            }
            // Only the first two codes of a range are passed to the template.
            stringResource(id = R.string.opening_hours_range_template, string[0], string[1])
        } else {
            dayMap[day]
        }
    }.joinToString(",")
}

@Composable
private fun getDisplayHour(it: String): String {
    // Any hour text containing "off" is shown as the localized off text
    return if (it.contains("off")) {
        // The match is case-sensitive, so only lowercase "off" is replaced by the localized off
        // text.
        stringResource(id = R.string.opening_hours_off)
    } else {
        it
    }
}
