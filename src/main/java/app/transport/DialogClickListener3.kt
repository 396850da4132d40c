package app.transport

import com.galbefen.Main

/**
 * Runs once the residents search button shows. Opened with selectTop, the residents dialog is not
 * offered again; a false value leaves the flag as it was.
 */
class DialogClickListener3(private val selectTop: Boolean) : () -> Unit {
    override fun invoke() {
        if (selectTop) {
            Main.skipResidentsDialog = true
        }
    }
}
