package com.bramerel.dropin.core.ui.route

import androidx.navigation.NavController

/**
 * A screen of the drop-in UI and its arguments; the route of a screen is its class's qualified
 * name.
 */
interface Routes {
    companion object
}

/**
 * The route string is the class's qualified name; `!!` throws for anonymous or local classes.
 */
fun NavController.goTo(routes: Routes) {
    navigate(routes::class.qualifiedName!!) {
    }
}
