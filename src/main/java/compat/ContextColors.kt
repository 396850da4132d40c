package compat

import android.content.Context
import androidx.core.content.ContextCompat

/** Permission state of the app: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
object ContextColors {
    @JvmStatic
    fun permissionState(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
