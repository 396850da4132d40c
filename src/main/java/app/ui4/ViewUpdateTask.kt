package app.ui4

import android.view.View
import com.galbefen.Main

class ViewUpdateTask(
  @JvmField val owner: ExpandViewController,
  @JvmField val mode: Int
) : Runnable {

  /**
   * Mode 0 shows the header, the main slot and one addition slot. ADDITION2 is shown only when
   * both htmlMode and routeRideMode are on, in which case ADDITION1 is hidden. Any other mode only
   * shows the header icon.
   */
  override fun run() {
    when (mode) {
      0 -> {
        owner.setSlotVisible("HEADER", true)
        owner.setSlotVisible("MAIN", true)
        if (Main.htmlMode) {
          if (Main.routeRideMode) {
            owner.setSlotVisible("ADDITION1", false)
            owner.setSlotVisible("ADDITION2", true)
          } else {
            owner.setSlotVisible("ADDITION1", true)
          }
        } else {
          owner.setSlotVisible("ADDITION1", true)
        }
      }
      else -> {
        owner.activity.binding().headerIcon.visibility = View.VISIBLE
      }
    }
  }
}
