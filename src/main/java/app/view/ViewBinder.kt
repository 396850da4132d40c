package app.view

import java.util.Locale
import java.util.TimeZone

/**
 * A device reading chosen by [kind]: 22 gives the regional settings (locale and time zone ids);
 * other kinds read nothing.
 */
class ViewBinder(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        22 -> mapOf("locale" to Locale.getDefault().toString(), "timezone" to TimeZone.getDefault().id)
        else -> null
    }
}
