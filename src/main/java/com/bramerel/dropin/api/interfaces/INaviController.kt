package com.bramerel.dropin.api.interfaces

import com.bramerel.dropin.core.ui.route.Routes

/** Moves between the screens of the drop-in UI; handed to the host once the UI is up. */
interface INaviController {
    /** whether a screen whose route contains name is on the back stack */
    fun contains(name: String): Boolean

    fun getCurrentScreenName(): String?

    fun navigateTo(route: Routes)

    /** pops to the screen whose route contains name (one screen for null) */
    fun navigateUp(name: String? = null, inclusive: Boolean = false)
}
