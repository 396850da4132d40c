/*
 * Click listener for departure-time buttons. Index 0 to 6 sets the global Main.departTimeOffset to
 * index times 15, for example 4 gives 60. It then refreshes the owner's selection display and
 * calls onRideSelected. Any other index leaves the offset and the display unchanged and only calls
 * onRideSelected.
 */
package app.ui3

import android.view.View
import com.galbefen.Main

class RefreshIntervalListener
    (
    val owner: RouteSearchDepartTimeDialog,
    val index: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> {
                Main.departTimeOffset = 0
                // The selection is updated after the offset is written, so it reflects the newly
                // chosen value.
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            1 -> {
                Main.departTimeOffset = 15
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            2 -> {
                Main.departTimeOffset = 30
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            3 -> {
                Main.departTimeOffset = 45
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            4 -> {
                Main.departTimeOffset = 60
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            5 -> {
                Main.departTimeOffset = 75
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            6 -> {
                Main.departTimeOffset = 90
                owner.updateDepartTimeSelection()
                owner.onRideSelected()
            }
            else -> owner.onRideSelected()
        }
    }
}
