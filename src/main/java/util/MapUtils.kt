package util

import com.galbefen.MainActivity

object MapUtils {
    /** Closes the action sheet of an earlier marker tap, so the map shows no marker's actions. */
    @JvmStatic
    fun resetMap(activity: MainActivity) {
        activity.getMenuHandler().dismiss()
    }

    // --- members for app.errors.ErrorCodes ---
    /** Puts two entries into [map]: [key1] to [value1] and [key2] to [value2] (ErrorCodes builds its table of code names with it). */
    @JvmStatic
    fun putPair(key1: Int, map: HashMap<Any?, Any?>, value1: String, key2: Int, value2: String) {
        map[key1] = value1
        map[key2] = value2
    }
}
