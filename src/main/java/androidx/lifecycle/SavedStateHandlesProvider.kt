/*
 * Saves and restores state for the saved-state handles held in a lazily created holder, which
 * JobLambda kind 0 reads from the owner. restoreState merges the registry's bundle into
 * restoredState only once, then creates the holder. saveState copies restoredState plus each
 * handle's non-empty bundle, then clears restored so the next restoreState merges again.
 */
package androidx.lifecycle

import android.os.Bundle

import savedstate.StateProvider
import savedstate.StateRegistry

class SavedStateHandlesProvider(val registry: StateRegistry, viewModelStoreOwner: l1_2) : StateProvider {
    var restored = false
    var restoredState: Bundle? = null
    val lazyHandles = lazy(JobLambda(0,viewModelStoreOwner))

    /**
     * Reading lazyHandles.value creates the holder if restoreState has not done so yet.
     */
    override fun saveState(): Bundle = mutableMapOf<String, r0_2>().run {
            (lazyHandles.value as x0_2).b.forEach { (key, value) -> put(key as String, value as r0_2) }

            val res = android.os.Bundle()
            restoredState?.let {
                res.putAll(it)
            }

            // Handle bundles are written after restoredState, so a handle replaces a restored
            // entry with the same key.
            keys.forEach { key ->
                val savedState = this[key]!!.e.saveState()
                // Only the shared Bundle.EMPTY instance is skipped.
                if (savedState != android.os.Bundle.EMPTY) {
                    res.putBundle(key, savedState)
                }
            }
            restored = false
            res
        }

    fun restoreState() {
        if (!restored) {
            val state = registry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider")
            restoredState = android.os.Bundle().apply {
                restoredState?.let {
                    putAll(it)
                }
                if (state != null) {
                    putAll(state)
                }
            }
            restored = true
            // creates the handles holder once the state is restored
            lazyHandles.value
        }
    }
}
