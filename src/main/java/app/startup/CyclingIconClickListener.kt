package app.startup

import com.galbefen.Main

/** A start-up component that is attached to the application once the components are built. */
interface CyclingIconClickListener {
    fun attach(main: Main)
}
