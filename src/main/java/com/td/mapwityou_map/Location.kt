package com.td.mapwityou_map

/** A map position, latitude first. */
class Location(val lat: Double, val lon: Double)
