/*
 * Provides shared no-argument callbacks: invoking resetInstance sets Main.activeFlag to false, and
 * invoking errorInstance (kind 1) does nothing.
 */
package app.util2

import com.galbefen.Main

class ResetFlagLambda private constructor(
    private val kind: Int,
) : () -> Unit {

    companion object {
        val resetInstance = ResetFlagLambda(0)
        val errorInstance = ResetFlagLambda(1)
    }
    override fun invoke() {
        when (kind) {
            0 -> {
                Main.activeFlag = false
            }
        }
    }
}
