/*
 * A long-click listener for OtherFunctionDialog views. Mode 1 clicks the edit button and every
 * other mode runs the activity's long-press handler; every mode consumes the event by returning
 * true.
 */
package app.ui3

import android.view.View

class ItemLongClickListener(
    val owner: OtherFunctionDialog,
    val mode: Int,
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean = when (mode) {
        0 -> {
            owner.activity.longPressHandler().onLongPress()
            true
        }

        1 -> {
            owner.editBtn.performClick()
            true
        }

        else -> {
            owner.activity.longPressHandler().onLongPress()
            true
        }
    }
}
