package app.startup

import com.galbefen.Main
import core.ComponentContext

/** Start-up component bound to the app itself rather than to the checks' config. */
class DialogShowListener(val main: Main, val context: ComponentContext, val settings: Settings2) : CyclingIconClickListener {
    @Volatile
    var attached = false

    override fun attach(main: Main) {
        attached = true
    }
}
