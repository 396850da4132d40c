/*
 * Rewrites a shared dialog's views into either a "please wait" state or a timeout alert, depending
 * on which constructor built it. Both states apply only while the dialog's status text still
 * equals the keyword captured at creation, so a callback left over from an earlier search does
 * nothing. The timeout state also requires the dialog to be showing, and it stops the panel's API
 * requests before it offers retry and close buttons. Each run replaces both click listeners.
 */
package app.ui3

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.routesearch.RouteSearchPanel
import com.galbefen.R

// mode 0 shows the "please wait" state, mode 1 shows the overtime alert
class RouteSearchDialogUpdater private constructor(private val mode: Int, private val dialog: DialogController, private val keyword: String, private val presenter: RouteSearchPanel, private val density: Float) : () -> Unit {
    /**
     * Both public constructors take the same values in a different order. Putting the dialog first
     * selects mode 1, the timeout alert.
     */
    constructor(dialog: DialogController, keyword: String, presenter: RouteSearchPanel, density: Float) : this(1, dialog, keyword, presenter, density)

    /**
     * Putting the keyword first selects mode 0, the wait state.
     */
    constructor(keyword: String, dialog: DialogController, density: Float, presenter: RouteSearchPanel) : this(0, dialog, keyword, presenter, density)

    override fun invoke() {
        when (mode) {
            0 -> {
                // This compares against the current status text, so a newer search that has
                // changed the text makes this stale update a no-op.
                if (keyword == dialog.statusText) {
                    dialog.progressBar.visibility = View.VISIBLE
                    dialog.icon.visibility = View.GONE
                    dialog.titleView.visibility = View.GONE
                    dialog.messageLayout.visibility = View.VISIBLE
                    dialog.messageView.text = dialog.context.getString(R.string.general_please_wait) + "..."
                    dialog.buttonView.text = dialog.context.getString(R.string.general_keep_waiting)
                    dialog.subtitleView.text = dialog.context.getString(R.string.general_cancel_search)
                    // The container is made a 54 dp square. For example, a density of 2.0 gives
                    // 108 pixels, and toInt truncates any fraction.
                    dialog.container.layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                    dialog.container.gravity = Gravity.CENTER
                    // The "keep waiting" button and the "cancel search" text each get a new
                    // listener, replacing whatever an earlier state set.
                    dialog.buttonView.setOnClickListener(ProgressDialogClickListener2(dialog, density, 0))
                    dialog.subtitleView.setOnClickListener(CancelSearchClickListener(presenter, dialog))
                }
            }
            else -> {
                // Any mode other than 0 lands here. Unlike the wait branch, it also skips the
                // update when the dialog is no longer showing.
                if (dialog.showing && keyword == dialog.statusText) {
                    // Pending requests are stopped before the dialog turns into the alert, so a
                    // late response cannot arrive behind it.
                    presenter.stopApiRequests()
                    dialog.container.layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                    dialog.container.gravity = Gravity.CENTER
                    dialog.messageView.text = dialog.context.getString(R.string.api_overtime_alert)
                    dialog.buttonView.text = dialog.context.getString(R.string.general_try_again)
                    dialog.subtitleView.text = dialog.context.getString(R.string.general_close)
                    dialog.progressBar.visibility = View.GONE
                    dialog.icon.visibility = View.VISIBLE
                    dialog.titleView.visibility = View.GONE
                    dialog.messageLayout.visibility = View.VISIBLE
                    // "Try again" gets a listener that holds the presenter, while "close" gets one
                    // that holds only the dialog.
                    dialog.buttonView.setOnClickListener(DialogProgressClickListener(dialog, density, presenter, 0))
                    dialog.subtitleView.setOnClickListener(ProgressDialogClickListener(dialog, 1))
                }
            }
        }
    }
}
