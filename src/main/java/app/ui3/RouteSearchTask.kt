package app.ui3

/**
 * The delayed step of the route search progress dialog (kind 1): if the dialog is still up when it
 * runs, the search is taking long and the dialog shows message; pauseOnStart is the web view's
 * reload flag of the search.
 */
class RouteSearchTask(
    val kind: Int,
    val controller: DialogController,
    val message: String,
    val pauseOnStart: Boolean
) : Runnable {
    override fun run() {
        if (kind == 1 && controller.showing) {
            controller.showMessage(message)
        }
    }
}
