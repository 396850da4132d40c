/*
 * Suspend-callable wrapper that only delegates to the controller's car park fetch.
 */
package app.bookmark3

internal class CarParkReloadCoroutine(private val controller: BookmarkView) {

    suspend operator fun invoke() {
        controller.fetchCarParkDetails()
    }
}
