package app.ui3

import app.ui2.ActionClickListener
import app.ui2.PairActionClickListener
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.galbefen.R
import app.ui4.NewWebView

/**
 * Runs one update of the loading dialog for a single URL. The mode chooses between the slow-load
 * prompt and the error state.
 */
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
     * Selects mode 1. This constructor and the next differ only in parameter order, so swapping
     * the arguments selects the other mode.
     */
    constructor(owner: DialogController,
                url: String,
                isMainFrame: Boolean,
                webController: NewWebView,
                density: Float
    ) : this(1, owner, url, isMainFrame, webController, density)

    /**
     * Selects mode 0.
     */
    constructor(url: String,
                owner: DialogController,
                isMainFrame: Boolean,
                density: Float,
                webController: NewWebView
    ) : this(0, owner, url, isMainFrame, webController, density)

    override fun invoke() {
        when (mode) {
            // Acts only while the dialog still tracks this URL and the load is for the main frame.
            // A callback for an earlier URL or a subframe leaves the dialog unchanged. Unlike mode
            // 1, this does not check owner.showing.
            0 -> if (url == owner.statusText && isMainFrame) {
                owner.webViewProgressDialogLayoutPb.visibility = View.VISIBLE
                owner.webViewProgressDialogLayoutIv.visibility = View.GONE
                owner.webViewProgressDialogLayoutLoadingTv.visibility = View.GONE
                owner.webViewProgressDialogLayoutResultContainer.visibility = View.VISIBLE
                owner.webViewProgressDialogLayoutResultTv.text = owner.context.getString(R.string.general_web_loading_title)
                owner.webViewProgressDialogLayoutBtn1.text = owner.context.getString(R.string.general_keep_waiting)
                owner.webViewProgressDialogLayoutBtn2.text = owner.context.getString(R.string.general_web_loading_refresh)

                // Square box of 54 dp converted to pixels and truncated. Density 2.0 gives 108 px
                // and density 1.5 gives 81 px.
                val layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                owner.webViewProgressDialogLayoutLoadingContentView.layoutParams = layoutParams
                owner.webViewProgressDialogLayoutLoadingContentView.gravity = Gravity.CENTER

                // Both modes use the same two buttons, so their listeners are replaced on every
                // run.
                owner.webViewProgressDialogLayoutBtn1.setOnClickListener(KeepWaitingClickListener(owner, density, 1))
                owner.webViewProgressDialogLayoutBtn2.setOnClickListener(PairActionClickListener(28, owner, webController))
            }
            else -> if (owner.showing && url == owner.statusText && isMainFrame) {
                // Reached only while the dialog is showing. The page load is stopped before the
                // dialog switches to the error state.
                webController.binding.webView.stopLoading()

                // update dialog
                val layoutParams = LinearLayout.LayoutParams((54f * density).toInt(), (54f * density).toInt())
                owner.webViewProgressDialogLayoutLoadingContentView.layoutParams = layoutParams

                // only change the position of the content
                owner.webViewProgressDialogLayoutLoadingContentView.gravity = Gravity.CENTER

                owner.webViewProgressDialogLayoutResultTv.text = owner.context.getString(R.string.general_web_loading_error)
                owner.webViewProgressDialogLayoutBtn1.text = owner.context.getString(R.string.general_try_again)
                owner.webViewProgressDialogLayoutBtn2.text = owner.context.getString(R.string.general_cancel)
                // Hides the progress bar and shows the image, the reverse of what mode 0 sets.
                owner.webViewProgressDialogLayoutPb.visibility = View.GONE
                owner.webViewProgressDialogLayoutIv.visibility = View.VISIBLE
                owner.webViewProgressDialogLayoutLoadingTv.visibility = View.GONE
                owner.webViewProgressDialogLayoutResultContainer.visibility = View.VISIBLE
                owner.webViewProgressDialogLayoutBtn1.setOnClickListener(DialogProgressClickListener(owner, density, webController, 1))
                owner.webViewProgressDialogLayoutBtn2.setOnClickListener(
                    ActionClickListener(
                        25,
                        owner
                    )
                )
            }
        }
    }

}
