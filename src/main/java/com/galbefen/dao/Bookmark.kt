package com.galbefen.dao

/**
 * A bookmarked place: its row id, type (1 for a traffic camera, whose remark is the snapshot URL),
 * the name given by the user (changedName), a remark, the position and when it was saved.
 */
class Bookmark(
    val id: Int,
    val type: Int,
    val changedName: String,
    val remark: String,
    val lat: Double,
    val lon: Double,
    val createDate: String,
)
