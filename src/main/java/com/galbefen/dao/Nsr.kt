package com.galbefen.dao

import com.galbefen.map.MapLine

/** A line of the NSR layer, drawn point by point; the points' pixel positions are reset on zoom. */
class Nsr(var mapLines: Array<MapLine>)
