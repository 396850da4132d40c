package markers

/**
 * The part of the tile map on screen, in tile units at the current zoom: left and top are the
 * upper-left corner, right and bottom the lower-right one.
 */
class Boundary(val left: Double, val top: Double, val right: Double, val bottom: Double)
