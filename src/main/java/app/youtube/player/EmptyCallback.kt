/*
 * Callback that does nothing, shared as one instance through EMPTY.
 */
package app.youtube.player

internal class EmptyCallback : () -> Unit {
    override fun invoke() {
    }

    companion object {
        val EMPTY = EmptyCallback()
    }
}
