package base

/** Told of the lines of a map layer under a tap (the segments hit, in drawing order). */
abstract class LinesCallback {
    abstract fun onLinesLoaded(result: ArrayList<Any>)
}
