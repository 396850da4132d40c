/*
 * Runnable that does one of two jobs, chosen by taskType, and casts its untyped constructor
 * arguments to suit that job. In type 0 it posts a RouteSearchTask to the activity handler. If no
 * dialog is showing yet, it then builds a loading dialog that cannot be cancelled, stores its
 * views on the DialogController, shows it, and schedules two WebViewLoadingAction runs that share
 * a fresh poll id. In any other type it builds a CctvImageCallback. It either calls that callback
 * at once with empty values or loads the request URL with a timeout, passing the response to a
 * CyclingFetchTask. The DialogController fields written here (showing, statusText, dialog and the
 * view references) are state shared with the code that reads the controller afterward.
 */
package app.ui3

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import util.ViewFinder
import app.fetch.CyclingFetchTask
import app.net.CctvImageCallback
import app.net.HttpRequest
import app.route2.RouteRepository
import app.ui4.NewWebView
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.UUID

/**
 * The meaning of context, url and activity depends on taskType. Branch 0 casts them to
 * DialogController, String and NewWebView. Other values cast them to HttpRequest, Context and
 * ImageView, so a mismatch throws ClassCastException at the cast.
 */
class ProgressDialogTask(
    val taskType: Int,
    val context: Any,
    val url: Any,
    val activity: Any,
    val pauseOnStart: Boolean
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val controller: DialogController = context as DialogController
                val message: String = url as String
                val webView: NewWebView = activity as NewWebView

                if (!MainActivity.isActive) {
                    return
                }

                // A new id is made on each call. It is logged, given to both delayed loading
                // actions, and written to controller.statusText only when a new dialog is built.
                val pollId = UUID.randomUUID().toString()
                // The statusText logged here is still the value stored by the previous dialog
                // build, because the new id is written only further down.
                UiHelper.logDebug("[rsld] showRouteSearchProgressDialog | (${controller.statusText}" + " / " + pollId + ")")
                
                val task = RouteSearchTask(
                    1,
                    controller,
                    message,
                    pauseOnStart
                )
                controller.activity.handler.post(task)

                // The search task has already been posted by this point, so it is queued even when
                // a dialog is showing or the activity became inactive. Only building the dialog is
                // skipped.
                if (controller.showing || !MainActivity.isActive) {
                    return
                }

                val context = controller.context
                // The density is read once here and passed to the first delayed loading action.
                val density = context.resources.displayMetrics.density
                controller.statusText = pollId
                UiHelper.logDebug("[rsld] showProgressDialogGo ($pollId" + " / $pollId" + ")")
                
                val dialog = Dialog(context)
                controller.dialog = dialog
                // A window feature has to be requested before setContentView is called below, so
                // this call must stay ahead of it.
                dialog.requestWindowFeature(1)

                val inflater = context.getSystemService("layout_inflater") as LayoutInflater
                val view = inflater.inflate(R.layout.webview_progress_dialog_layout, null, false)
                val root = view as LinearLayout

                // Every required child view of the inflated layout has to be present
                val missingId = when {
                    ViewFinder.findChildView<TextView>(view, R.id.webViewProgressDialogLayoutBtn1) == null ->
                        R.id.webViewProgressDialogLayoutBtn1
                    ViewFinder.findChildView<TextView>(view, R.id.webViewProgressDialogLayoutBtn2) == null ->
                        R.id.webViewProgressDialogLayoutBtn2
                    ViewFinder.findChildView<LinearLayout>(view, R.id.webViewProgressDialogLayoutContentView) == null ->
                        R.id.webViewProgressDialogLayoutContentView
                    ViewFinder.findChildView<ImageView>(view, R.id.webViewProgressDialogLayoutIv) == null ->
                        R.id.webViewProgressDialogLayoutIv
                    ViewFinder.findChildView<LinearLayout>(view, R.id.webViewProgressDialogLayoutLoadingContentView) == null ->
                        R.id.webViewProgressDialogLayoutLoadingContentView
                    ViewFinder.findChildView<TextView>(view, R.id.webViewProgressDialogLayoutLoadingTv) == null ->
                        R.id.webViewProgressDialogLayoutLoadingTv
                    ViewFinder.findChildView<ProgressBar>(view, R.id.webViewProgressDialogLayoutPb) == null ->
                        R.id.webViewProgressDialogLayoutPb
                    ViewFinder.findChildView<LinearLayout>(view, R.id.webViewProgressDialogLayoutResultContainer) == null ->
                        R.id.webViewProgressDialogLayoutResultContainer
                    ViewFinder.findChildView<TextView>(view, R.id.webViewProgressDialogLayoutResultTv) == null ->
                        R.id.webViewProgressDialogLayoutResultTv
                    else -> 0
                }
                if (missingId != 0) {
                    // Turns the numeric id into its package:type/name form so the exception names
                    // the absent view.
                    val resourceName = view.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }

                dialog.setContentView(root)
                // The outer layout id is not in the check above, so if it is absent the !! here
                // throws NullPointerException instead.
                val dialogContainer = dialog.findViewById<LinearLayout>(R.id.webViewProgressDialogLayout)!!
                // From here the controller holds references to the views of the most recently
                // built dialog, replacing any earlier ones.
                controller.container = dialog.findViewById<LinearLayout>(R.id.webViewProgressDialogLayoutLoadingContentView)!!
                val contentView = dialog.findViewById<LinearLayout>(R.id.webViewProgressDialogLayoutContentView)!!
                controller.progressBar = dialog.findViewById<ProgressBar>(R.id.webViewProgressDialogLayoutPb)!!
                controller.icon = dialog.findViewById<ImageView>(R.id.webViewProgressDialogLayoutIv)!!
                controller.titleView = dialog.findViewById<TextView>(R.id.webViewProgressDialogLayoutLoadingTv)!!
                controller.messageLayout = dialog.findViewById<LinearLayout>(R.id.webViewProgressDialogLayoutResultContainer)!!
                controller.messageView = dialog.findViewById<TextView>(R.id.webViewProgressDialogLayoutResultTv)!!
                controller.buttonView = dialog.findViewById<TextView>(R.id.webViewProgressDialogLayoutBtn1)!!
                controller.subtitleView = dialog.findViewById<TextView>(R.id.webViewProgressDialogLayoutBtn2)!!

                // Neither the back key nor a touch outside can close this dialog, so it closes
                // only through code that holds controller.dialog.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                Helpers.setDialogBackground(dialog, android.R.color.transparent)
                
                // Starting state: the spinner and the loading text are visible, and the icon and
                // result area are hidden until something changes them.
                controller.progressBar.visibility = View.VISIBLE
                controller.icon.visibility = View.GONE
                controller.titleView.visibility = View.VISIBLE
                controller.messageLayout.visibility = View.GONE
                controller.titleView.text = context.getString(R.string.general_loading)
                
                // If the activity is finishing, the dialog stays assigned to the controller but is
                // never shown and showing stays false. A later call will then build a new one.
                if (!controller.activity.isFinishing) {
                    if (!controller.activity.isFinishing) {
                        dialog.show()
                    }
                    controller.showing = true
                    
                    // Both actions receive the same pollId that was just stored in
                    // controller.statusText. One fires after pollIntervalMs and the other after
                    // refreshIntervalMs.
                    MainActivity.runDelayed(
                        Main.pollIntervalMs,
                        WebViewLoadingAction(pollId, controller, pauseOnStart, density, webView)
                    )
                    
                    MainActivity.runDelayed(
                        Main.refreshIntervalMs,
                        WebViewLoadingAction(controller, pollId, pauseOnStart, webView, density)
                    )
                    
                    // Text and background styling is applied after show(), while the dialog is
                    // already on screen.
                    UiHelper.applyTextStyleDefaults(controller.titleView, R.dimen.FONT_SIZE_MD_ORI, 6, controller.context, "Always_Black_text")
                    UiHelper.applyTextStyleDefaults(controller.messageView, R.dimen.FONT_SIZE_MD_ORI, 6, controller.context, "Always_Black_text")
                    UiHelper.applyTextStyleDefaults(controller.buttonView, R.dimen.FONT_SIZE_MD_ORI, 18, controller.context)
                    UiHelper.applyTextStyleDefaults(controller.subtitleView, R.dimen.FONT_SIZE_MD_ORI, 6, controller.context)
                    
                    controller.messageView.setTypeface(null, Typeface.BOLD)
                    UiHelper.applyBackgroundStyleOrDefault(controller.buttonView, 0, 0, 0, controller.context)
                    UiHelper.applyBackgroundStyleOrDefault(controller.subtitleView, 3, 6, 1, controller.context)
                }
            }
            else -> {
                val request: HttpRequest = context as HttpRequest
                val imageContext: Context = url as Context
                val imageView: ImageView = activity as ImageView
                
                val urlString = request.url
                val callback = CctvImageCallback(
                    imageContext,
                    request,
                    pauseOnStart,
                    imageView
                )
                
                // Only the exact string "Y" skips the network. The callback is then run
                // immediately with three empty strings, and any other value goes through the timed
                // load.
                if (Main.altCctvLinkForce == "Y") {
                    callback.invoke(Triple("","",""))
                } else {
                    // The start time is taken just before the request is issued and passed to
                    // CyclingFetchTask along with the callback.
                    val startTime = System.currentTimeMillis()
                    RouteRepository.loadRoute(urlString, null)
                        .timeout(Main.cctvTimeoutMs)
                        .response(
                            CyclingFetchTask(startTime, callback)
                        )
                }
            }
        }
    }
}
