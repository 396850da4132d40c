/*
 * On any promo-fetch error, passes b the activity's retry scope and a block calling promoRetry
 * with a PromoRetryBlock over the same handler and runnable.
 */
package com.galbefen

import android.os.Handler
import tf.b

internal class PromoFetchErrorHandler(
    private val activity: MainActivity,
    private val handler: Handler,
    private val runnable: PromoFetchRunnable
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        val retryBlock = PromoRetryBlock(handler, runnable)
        b(activity.getRetryScope()) {
            promoRetry(
                retryBlock
            )
        }
    }
}
