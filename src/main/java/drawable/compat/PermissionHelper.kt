package drawable.compat

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {
    /** Whether the app holds [permission]; an empty name counts as not held. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        permission.isNotEmpty() && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
