/*
 * Fixed dp sizes for padding, buttons, floor selector, search bar, cards and video area, plus
 * bottom sheet fractions where 1/3f and 1/6f use float division.
 */
package com.bramerel.dropin.core.ui

import androidx.compose.ui.unit.dp

internal val mainHorizontalPadding = 16.dp
internal val buttonSize = 50.dp
internal val floorSelectorMargin = 10.dp
internal val floorSelectorSize = 48.dp
internal val searchBarSize = 48.dp
internal val navigatingCardMinHeight = 80.dp
internal val NavigationPlanningUIHeight = 130.dp

// 视频显示区域固定高度
internal val videoFixHeight = 266.dp

// bottom sheet半展开状态比例
const val DefaultBottomSheetHalfHeightRatio = 1/3f

// bottom sheet收缩状态比例
const val DefaultBottomSheetPeekHeightRatio = 1/6f
