package format

/** State codes stand for enum constants: a code is its constant's ordinal plus one, 0 is null. */
object TextFormatter {
    @JvmStatic
    fun ordinal(code: Int): Int {
        if (code == 0) throw NullPointerException()
        return code - 1
    }
}
