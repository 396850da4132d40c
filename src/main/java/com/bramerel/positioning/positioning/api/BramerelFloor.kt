package com.bramerel.positioning.positioning.api

/** The floor of a positioning fix: id, code (e.g. "L2") and ordinal (0 = ground). */
data class BramerelFloor(val id: String, val code: String, val ordinal: Int)
