/*
 * Suspend action run after a route update. It closes the progress dialog when asked to and logs
 * the end.
 */
package com.galbefen

import kotlinx.coroutines.CoroutineScope

class RouteUpdateEndAction(
    private val dismissLoading: Boolean,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scopeL: CoroutineScope) {
        if (dismissLoading) activity.getProgressDialog().dismiss()
        AppHelper.log("MainActivity", "UPDATE ROUTE BY ZIP END")
    }
}
