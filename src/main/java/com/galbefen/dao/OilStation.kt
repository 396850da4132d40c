package com.galbefen.dao

/** A petrol (or LPG) station: its name and position. */
class OilStation(val name: String, val lat: Double, val lon: Double)
