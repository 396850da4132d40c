package com.galbefen.dao

/** On-street parking spaces: a name for each and its marker position (lon, lat), index by index. */
class OnStreetPark(val name: Array<String>, val marker: Array<DoubleArray>)
