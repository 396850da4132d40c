/*
 * A no-argument callback whose invoke does nothing and returns Unit.
 */
package app.map.overlays

internal object NoOpCallback : Function0<Unit> {
    override fun invoke() { }
}
