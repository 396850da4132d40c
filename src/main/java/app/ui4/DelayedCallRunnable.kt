/*
 * Runnable that puts a right-hand button into the owner's header bar, using the stored icon, width
 * and description and wrapping the callback in a click listener.
 */
package app.ui4

class DelayedCallRunnable(
    private val owner: NewWebView,
    private val leftIcon: Int,
    private val callback: (Any?) -> Unit,
    private val buttonWidth: Int,
    private val contentDescription: String
) : Runnable {
    override fun run() {
        owner.HeaderView.setRightButton(
            leftIcon,
            app.carpark3.ClickListener(callback),
            buttonWidth,
            contentDescription,
            false,
            false
        )
    }
}
