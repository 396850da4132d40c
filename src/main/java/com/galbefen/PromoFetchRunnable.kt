/*
 * Each run passes b the activity's load scope and a block calling loadPromoData with the key,
 * cache, done flag and the shared Ref holders, then attaches through o a PromoFetchErrorHandler
 * built from the activity, the handler and this same runnable. The Ref holders and the cache are
 * shared with the caller, so results written into them stay visible after the run.
 */
package com.galbefen

import android.os.Handler
import kotlin.jvm.internal.Ref
import tf.b

internal class PromoFetchRunnable(
    private val activity: MainActivity,
    private val key: String,
    private val resultA: Ref.ObjectRef<*>,
    private val resultB: Ref.ObjectRef<*>,
    private val resultC: Ref.ObjectRef<*>,
    private val cache: java.util.HashMap<*, *>,
    private val done: Ref.BooleanRef,
    private val resultD: Ref.ObjectRef<*>,
    private val resultE: Ref.ObjectRef<*>,
    private val handler: Handler
) : Runnable {
    override fun run() {
        b(
            activity.getLoadScope()
        ) {
            loadPromoData(
                key, resultA, activity, resultB,
                resultC, cache, done, resultD, resultE
            )
        }
            .o(PromoFetchErrorHandler(activity, handler, this))
    }
}
