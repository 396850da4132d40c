package app.callbacks

import app.cycling.CyclingView

/**
 * Run when the nearby type dialog closes (its close view); [kind] 3: the cycling page draws its
 * map again with the types picked in the dialog.
 */
class ClickCallback(private val kind: Int, private val target: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            3 -> (target as CyclingView).refreshMap()
        }
    }
}
