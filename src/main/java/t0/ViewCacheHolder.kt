package t0

import android.view.View
import java.util.WeakHashMap

/** Per-view cached values, held weakly so views can be collected. */
object ViewCacheHolder {
    @JvmField
    val cache = WeakHashMap<View, Any?>()
}
