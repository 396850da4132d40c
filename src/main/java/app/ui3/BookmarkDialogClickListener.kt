/*
 * Handles taps on the bookmark dialog's buttons, choosing the action from the mode fixed at
 * construction. The saving path reads the dialog's data, nameField, type and pendingText, stores
 * the bookmark through UiHelper or Main.dataHelper, and then refreshes the activity's bookmark
 * panel.
 */
package app.ui3

import android.view.View
import android.widget.EditText
import app.util2.UiHelper
import com.galbefen.Main
import app.text.SharedHelpers

// Modes 0 and 1 close the dialog; other modes also save the bookmark under the entered name.
class BookmarkDialogClickListener(
    private val owner: BookmarkDialog,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> owner.dialog.dismiss()
            1 -> owner.dialog.dismiss()
            else -> {
                owner.dialog.dismiss()
                // The entered name goes into owner.data before logging and saving, so the LOCATION
                // path, which passes owner.data whole, carries it under CHANGED_NAME.
                owner.data.put("CHANGED_NAME", (owner.nameField as EditText).text.toString())
                SharedHelpers.logJson("ADD BOOKMARK DATA =", owner.data)
                val activity = owner.activity
                when {
                    owner.type.equals("LOCATION") -> {
                        UiHelper.addBookmark(activity, "LOCATION", owner.data)
                    }
                    // A cycling marker is stored only when MARKER_TYPE is present and pendingText
                    // is non-empty, and it is tagged with the region nearest its LAT/LON. Any
                    // other type saves nothing, but the panel is still refreshed.
                    owner.type.equals("CYCLING_MARKER") && owner.data.getString("MARKER_TYPE") != null && (owner.pendingText as String).isNotEmpty() -> {
                        Main.dataHelper?.insertCyclePoiBookmark(Main.etDatabase!!, owner.data.getString("ID"), owner.data.getString("MARKER_TYPE"), owner.pendingText as String, owner.data.getString("URL"), owner.data.getDouble("LAT"), owner.data.getDouble("LON"), UiHelper.findNearestRegionName(owner.data.getDouble("LAT"), owner.data.getDouble("LON")))
                        activity.bookmarkAddedNotice().show()
                    }
                }
                activity.bookmarkPanel().refresh()
            }
        }
    }

}
