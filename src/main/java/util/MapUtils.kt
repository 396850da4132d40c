package util

import com.galbefen.MainActivity

object MapUtils {
    /** Closes the action sheet of an earlier marker tap, so the map shows no marker's actions. */
    @JvmStatic
    fun resetMap(activity: MainActivity) {
        activity.getMenuHandler().dismiss()
    }
}
