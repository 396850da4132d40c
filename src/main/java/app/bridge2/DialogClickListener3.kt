package app.bridge2

/** Told which view mode was picked (the index into the screen's mode views). */
interface DialogClickListener3 {
    fun setViewMode(mode: Int)
}
