package com.bramerel.dropin.core.ui.theme

import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colour scheme of the drop-in UI (DIConfig.colors); the defaults are taken from the palette in
 * ColorKt.kt.
 */
data class DropInColors(
    val primaryColor: Color = Color(Tech_Blue_6),
    val primaryContentColor: Color = Color.White,
    val secondaryColor: Color = Color(Tech_Blue_1),
    val primaryBorderColor: Color = Color(Tech_Blue_6),
    val primaryDisableBorderColor: Color = Color(Grey_5),
    val secondaryBorderColor: Color = Color(Tech_Blue_6),
    val secondaryDisableBorderColor: Color = Color(Grey_5),
    val searchButtonBorderColor: Color = Color(Grey_5),
    val searchButtonDisableBorderColor: Color = Color(Grey_4),
    val backgroundColor: Color = Color.White,
    val objectStaticBackgroundColor: Color = Color(Grey_2),
    val titleTextColor: Color = Color(Black202123),
    val subTitleTextColor: Color = Color(Grey_8),
    val commonTextColor: Color = Color(Grey_9),
    val placeHolderColor: Color = Color(Grey_6),
    val detailIconColor: Color = Color(Grey_8),
    val dividerColor: Color = Color(Grey_4),
    val closeColor: Color = Color(Grey_7),
    val badgeColor: Color = Color(Dust_Red_6),
    val openColor: Color = Color(Polar_Green_6),
    val inputBgColor: Color = Color(Grey_2),
    val inputBorderColor: Color = Color(Grey_4),
    val inputBorderFocusColor: Color = Color(Tech_Blue_6),
    val inputIconColor: Color = Color(Grey_7),
    val inputTextColor: Color = Color(Black202123),
    val tagBgSelected: Color = Color(Tech_Blue_6),
    val tagBgUnSelected: Color = Color(Grey_2),
    val tagTextSelected: Color = Color.White,
    val tagTextUnSelected: Color = Color(Grey_9),
    val floorSelectorColor: Color = Color.White,
    val floorSelectorCurrentColor: Color = Color(Tech_Blue_6),
    val floorSelectorCurrentTextColor: Color = Color.White,
    val routeIndoorLineColor: Color = Color(Tech_Blue_6),
    val routeOutdoorLineColor: Color = Color(Polar_Green_6),
    val routeDashLineColor: Color = Color(Grey_7),
) {
    @Composable
    fun primaryButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = primaryColor,
        contentColor = primaryContentColor,
        disabledBackgroundColor = Color(Grey_3),
        disabledContentColor = Color(Grey_6),
    )

    @Composable
    fun secondaryButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = secondaryColor,
        contentColor = primaryColor,
        disabledBackgroundColor = Color(Grey_3),
        disabledContentColor = Color(Grey_6),
    )

    @Composable
    fun searchButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = backgroundColor,
        contentColor = commonTextColor,
        disabledBackgroundColor = backgroundColor,
        disabledContentColor = Color(Grey_6),
    )
}
