package com.galbefen.dao

/**
 * A bookmarked point-to-point route search: its row id, name, the search input and the server's
 * answer (returnStr) to search again with, the parsed result, the origin and destination (name and
 * position), the fare, the journey time and when it was saved.
 */
class BookmarkRoute(
    val id: String,
    val name: String,
    val routesInput: String,
    val returnStr: String,
    val routeSearchResults: RouteSearchResult,
    @get:JvmName("getoName") val oName: String,
    @get:JvmName("getdName") val dName: String,
    val olat: Double,
    val olon: Double,
    val dlat: Double,
    val dlon: Double,
    val fee: String,
    val time: String,
    val createDate: String,
    val isHasCctv: Boolean,
)
