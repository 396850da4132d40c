package fragments

/** A page whose lifecycle is reported to a [ScreenCallback]. */
open class Screen(val name: String) {
    override fun toString(): String = "Screen{$name}"
}
