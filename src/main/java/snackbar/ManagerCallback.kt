package snackbar

/** What the transient bar manager (ScreenHolder kind 14) asks of a bar: show it, or dismiss it for an event. */
interface ManagerCallback {
    fun show()

    fun dismiss(event: Int)
}
