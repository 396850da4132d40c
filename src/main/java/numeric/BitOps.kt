package numeric

/** The sum of a negative tail and a length, packed above the two low bits (see ArrayHelper.add). */
object BitOps {
    @JvmStatic
    fun merge(negTail: Int, length: Int): Int = (length + negTail) shl 2
}
