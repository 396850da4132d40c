package app.ui3

/**
 * The row tap of the sheet's new keyword list, which is built empty and kept hidden: there is no
 * row to act on, so a tap does nothing.
 */
class SearchController private constructor() : (Any) -> Unit {
    override fun invoke(data: Any) {
    }

    companion object {
        @JvmField
        val INSTANCE = SearchController()
    }
}
