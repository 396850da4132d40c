package app.bottommenu

import kotlin.jvm.internal.Ref

/**
 * Scrolls the RecyclerView to the target position found in
 * [RouteCctvController.scrollToCctv].
 *
 * @param controller the [RouteCctvController] (used to access [RouteCctvController.mainLayout])
 * @param position   the resolved scroll target, captured by reference
 */
class ScrollToPositionTask(
    val controller: RouteCctvController,
    val position: Ref.IntRef
) : () -> Unit {

    override fun invoke() {
        // The ref is read when the task runs, so it uses the value set before posting.
        controller.mainLayout.contentView.scrollToPosition(position.element)
    }
}
