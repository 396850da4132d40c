package com.galbefen.dao

/**
 * One place found by a keyword search: its position, name, the place type (ft) and its id.
 */
data class KeywordSearchResultData(
    val lat: Double,
    val lon: Double,
    val locName: String,
    val ft: String = "",
    val id: String = ""
)
