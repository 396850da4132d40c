/*
 * Recomputes bounds through the owning controller on each configuration change and passes them,
 * with the activity, to the controller's binding; while the binding is null the change is ignored.
 */
package app.display.fold

import android.app.Activity
import android.content.res.Configuration
import androidx.core.util.Consumer

/**
 * Being a Consumer of Configuration, one instance can be registered wherever configuration updates
 * are delivered to such callbacks.
 */
class ConfigChangeListener(
    /**
     * @param owner	FoldControllerオブジェクト。
     * @param activity	Activityオブジェクト。
     */
    val owner: FoldController,
    val activity: Activity
) : Consumer<Configuration> {
    /**
     * @param newConfig	Configurationオブジェクト。
     */
    override fun accept(newConfig: Configuration) {
        val binding = owner.binding
        if (binding != null) {
            binding.update(activity, owner.calculateBounds(activity))
        }
    }
}
