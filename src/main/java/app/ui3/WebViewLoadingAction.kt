/*
 * Holds a deferred update to a DialogController's loading dialog for one URL and applies it when
 * invoked as a () -> Unit. The two public constructors have the same parameters in a different
 * order, and that order alone picks the mode: passing the owner first gives mode 1, and passing
 * the URL first gives mode 0. Mode 0 switches the dialog into a waiting state with a spinner. Any
 * other mode stops the web view and shows an error state. Both modes change the dialog only if the
 * owner's statusText still equals this URL and the event came from the main frame.
 */
package app.ui3

import app.ui2.ActionClickListener
import app.ui2.PairActionClickListener
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.galbefen.R
import app.ui4.NewWebView

class WebViewLoadingAction private constructor(
    // 0 offers to keep waiting or refresh, any other value stops loading and shows the error
    private val mode: Int,
    private val owner: DialogController,
    private val url: String,
    private val isMainFrame: Boolean,
    private val webController: NewWebView,
    private val density: Float
) : () -> Unit {

    /**
     * Owner comes before url here, which selects the error mode 1.
     */
    constructor(owner: DialogController,
                url: String,
                isMainFrame: Boolean,
                webController: NewWebView,
                density: Float
    ) : this(1, owner, url, isMainFrame, webController, density)

    /**
     * Url comes before owner here, which selects the waiting mode 0.
     */
    constructor(url: String,
                owner: DialogController,
                isMainFrame: Boolean,
                density: Float,
                webController: NewWebView
    ) : this(0, owner, url, isMainFrame, webController, density)

    override fun invoke() {
        when (mode) {
            // If the dialog's statusText has moved on to another URL, or the frame is not the main
            // one, this invoke does nothing.
            0 -> if (url == owner.statusText && isMainFrame) {
                owner.progressBar.visibility = View.VISIBLE
                owner.icon.visibility = View.GONE
                owner.titleView.visibility = View.GONE
                owner.messageLayout.visibility = View.VISIBLE
                owner.messageView.text = owner.context.getString(R.string.general_web_loading_title)
                owner.buttonView.text = owner.context.getString(R.string.general_keep_waiting)
                owner.subtitleView.text = owner.context.getString(R.string.general_web_loading_refresh)

                // The container becomes a 54 dp square; at density 2.625, 54 × 2.625 = 141.75,
                // which toInt truncates to 141 px.
                val layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                owner.container.layoutParams = layoutParams
                owner.container.gravity = Gravity.CENTER

                // Button and subtitle get new listeners on each invoke, replacing the earlier
                // ones.
                owner.buttonView.setOnClickListener(ProgressDialogClickListener2(owner, density, 1))
                owner.subtitleView.setOnClickListener(PairActionClickListener(28, owner, webController))
            }
            else -> if (owner.showing && url == owner.statusText && isMainFrame) {
                // Loading is halted before the error text is shown.
                webController.webLayout.newWebViewWebView.stopLoading()

                // update dialog
                val layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                owner.container.layoutParams = layoutParams

                // only change the position of the content
                owner.container.gravity = Gravity.CENTER

                owner.messageView.text = owner.context.getString(R.string.general_web_loading_error)
                owner.buttonView.text = owner.context.getString(R.string.general_try_again)
                owner.subtitleView.text = owner.context.getString(R.string.general_cancel)
                // The spinner is hidden and the icon shown, the reverse of what mode 0 sets.
                owner.progressBar.visibility = View.GONE
                owner.icon.visibility = View.VISIBLE
                owner.titleView.visibility = View.GONE
                owner.messageLayout.visibility = View.VISIBLE
                owner.buttonView.setOnClickListener(DialogProgressClickListener(owner, density, webController, 1))
                owner.subtitleView.setOnClickListener(
                    ActionClickListener(
                        25,
                        owner
                    )
                )
            }
        }
    }

}
