package com.galbefen.dao

/** A traffic camera: its id, the snapshot picture URL, its name, position and bearing. */
class Cctv(
    val id: String,
    val url: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val bearing: Int,
)
