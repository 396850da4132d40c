package strings

import app.util2.UiHelper

/** Debug log lines made of a label and a value. */
object StringHelper {
    @JvmStatic
    fun logConcat(label: String, value: String?) = UiHelper.logDebug(label + value)
}
