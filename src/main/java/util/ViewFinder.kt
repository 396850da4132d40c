package util

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window

/**
 * Looks up a view by id under a root (a view, dialog, activity or window), as the hand-written
 * bindings do; null when it is not there. Each lookup has a typed form: find<TextView>(root, id).
 */
object ViewFinder {
    private fun lookup(root: Any?, id: Int): View? = when (root) {
        is View -> root.findViewById(id)
        is Dialog -> root.findViewById(id)
        is Activity -> root.findViewById(id)
        is Window -> root.findViewById(id)
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> typed(root: Any?, id: Int): T? = lookup(root, id) as T?

    @JvmStatic fun findChildViewById(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findChildViewByIdAs") fun <T : View?> findChildViewById(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun findChildView(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findChildViewAs") fun <T : View?> findChildView(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun findView(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findViewAs") fun <T : View?> findView(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun find(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findAs") fun <T : View?> find(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun findViewById(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findViewByIdAs") fun <T : View?> findViewById(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun findChild(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findChildAs") fun <T : View?> findChild(root: Any?, id: Int): T? = typed(root, id)
    @JvmStatic fun findChildById(root: Any?, id: Int): View? = lookup(root, id)
    @JvmStatic @JvmName("findChildByIdAs") fun <T : View?> findChildById(root: Any?, id: Int): T? = typed(root, id)
}
