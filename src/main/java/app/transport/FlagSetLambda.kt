/*
 * Sets Main.refreshRequested when value is true; false leaves it unchanged.
 */
package app.transport

import com.galbefen.Main

class FlagSetLambda(val value: Boolean) : Function0<Unit> {
    override fun invoke() {
        if (value) {
            Main.refreshRequested = true
        }
    }
}
