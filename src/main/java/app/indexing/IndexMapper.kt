package app.indexing

/** Unpacks a position that app.indexops.IndexBlender packed above the two low bits. */
object IndexMapper {
    @JvmStatic
    fun map(packed: Int, tailTimesThree: Int): Int = packed shr 2
}
