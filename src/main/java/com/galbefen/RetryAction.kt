/*
 * Adapts a plain action to a suspending function of a CoroutineScope, running the action on each
 * call and ignoring the scope.
 */
package com.galbefen

import kotlinx.coroutines.CoroutineScope

class RetryAction(private val action: () -> Unit): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action()
    }
}
