package com.bramerel.map.mapxusmap.api.map

import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle

/** What the indoor map shows of its own controls, and how it marks the selected building. */
class BramerelUiSettings {
    var isBuildingSelectorEnabled = true
        private set
    var isSelectorEnabled = true
        private set
    var isCopyrightCollapsed = false
        private set
    var selectedBuildingBorderStyle: BuildingBorderStyle? = null
        private set

    fun setBuildingSelectorEnabled(enabled: Boolean) {
        isBuildingSelectorEnabled = enabled
    }

    fun setSelectorEnabled(enabled: Boolean) {
        isSelectorEnabled = enabled
    }

    fun setCollapseCopyright(collapse: Boolean) {
        isCopyrightCollapsed = collapse
    }

    fun setSelectedBuildingBorderStyle(style: BuildingBorderStyle) {
        selectedBuildingBorderStyle = style
    }
}
