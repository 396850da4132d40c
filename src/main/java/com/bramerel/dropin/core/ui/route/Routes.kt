package com.bramerel.dropin.core.ui.route

import androidx.navigation.NavController

/**
 * The route string is the class's qualified name; `!!` throws for anonymous or local classes.
 */
fun NavController.goTo(routes: Routes) {
    navigate(routes::class.qualifiedName!!) {
    }
}
