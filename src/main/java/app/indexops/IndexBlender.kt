package app.indexops

/** Length plus a negative tail, packed above the two low bits (see numeric.ArrayHelper.add). */
object IndexBlender {
    @JvmStatic
    fun blend(negTail: Int, length: Int): Int = (length + negTail) shl 2
}
