/*
 * Builds Compose TextStyle values for named text roles, all sharing one FontFamily made from a
 * regular and a bold font resource. Each role method maps its Weight through getWeight to a
 * FontWeight and pairs it with that role's size in sp, so Compose picks the matching font from the
 * family. Each call returns a new TextStyle.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.bramerel.dropin.R

/**
 * Sizes are plain Int values read as sp, so overriding one role leaves the others at their
 * defaults; for example, sizeOfBody = 18 changes only body().
 */
class DropInTextStyles(
    fontRes: FontRes = FontRes(R.font.ubuntu_r, R.font.ubuntu_b),
    private val sizeOfCaption1: Int = 11,
    private val sizeOfCaption2: Int = 12,
    private val sizeOfFootnote: Int = 13,
    private val sizeOfSubHeadline: Int = 15,
    private val sizeOfBody: Int = 17,
    private val sizeOfBody2: Int = 14,
    private val sizeOfButton: Int = 15,
    private val sizeOfTitle3: Int = 20,
) {
    class FontRes(
        val regularRes: Int,
        val boldRes: Int
    )

    enum class Weight {
        Regular, Bold
    }

    /**
     * Built once per instance, it registers regular under FontWeight.Normal and bold under
     * FontWeight.Bold, the only two weights getWeight returns.
     */
    private val fontFamily = FontFamily(
        Font(fontRes.regularRes, FontWeight.Normal),
        Font(fontRes.boldRes, FontWeight.Bold),
    )

    private fun getWeight(weight: Weight): FontWeight {
        return when (weight) {
            Weight.Regular -> FontWeight.Normal
            Weight.Bold -> FontWeight.Bold
        }
    }

    internal fun body(weight: Weight) = TextStyle(
        fontSize = sizeOfBody.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )

    internal fun body2(weight: Weight) = TextStyle(
        fontSize = sizeOfBody2.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )

    internal fun button(weight: Weight) = TextStyle(
        fontSize = sizeOfButton.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )

    internal fun caption1(weight: Weight) = TextStyle(
        fontSize = sizeOfCaption1.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )

    internal fun caption2(weight: Weight) = TextStyle(
        fontSize = sizeOfCaption2.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )

    /**
     * Only footnote and subHeadline set a lineHeight: here 21.sp on a 13.sp font, while the other
     * roles keep the default line height.
     */
    internal fun footnote(weight: Weight) = TextStyle(
        fontSize = sizeOfFootnote.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
        lineHeight = 21.sp
    )

    internal fun subHeadline(weight: Weight) = TextStyle(
        fontSize = sizeOfSubHeadline.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
        lineHeight = 23.sp
    )

    internal fun title3(weight: Weight) = TextStyle(
        fontSize = sizeOfTitle3.sp,
        fontWeight = getWeight(weight),
        fontFamily = fontFamily,
    )
}
