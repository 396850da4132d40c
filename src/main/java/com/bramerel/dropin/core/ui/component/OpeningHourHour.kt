/*
 * Returns the second space-separated token, so "Mon 09:00" gives "09:00"; input without a space
 * throws.
 */
package com.bramerel.dropin.core.ui.component

internal object OpeningHourHour : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return it.split(" ")[1]
    }

}
