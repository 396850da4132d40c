package app.bottommenu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.nearby2.NearbyMarkers

/**
 * The `UrlClickListener` class handles click events on entries of the bottom menu.
 *
 * This listener supports two behaviors, depending on the `type` specified:
 * - **TYPE_SHOW_PAGE (0)**: Resets the nearby markers, shows the page named by `url` in the activity
 *   and updates the menu selection.
 * - **TYPE_NEARBY_MODE (1)**: Opens the URL in a web browser using an `Intent`.
 *
 * @property url The URL or page name to be processed on click.
 * @property type The type of behavior to apply.
 * @property slideMenuView The menu controller used for the activity and selection updates.
 */
class UrlClickListener private constructor(
    private val type: Int,
    private val url: String,
    private val slideMenuView: BottomMenuController,
) : View.OnClickListener {

    /**
     * Secondary constructor for opening a URL in a browser.
     *
     * @param url The URL to open.
     * @param slideMenuView The menu controller instance.
     */
    constructor(url: String, slideMenuView: BottomMenuController) : this(
        TYPE_NEARBY_MODE,
        url,
        slideMenuView
    )

    /**
     * Secondary constructor for showing a page.
     *
     * @param slideMenuView The menu controller instance.
     * @param url The page name to show.
     */
    constructor(slideMenuView: BottomMenuController, url: String) : this(
        TYPE_SHOW_PAGE,
        url,
        slideMenuView
    )

    /**
     * Handles the click event.
     *
     * - If `type` is `TYPE_NEARBY_MODE`, opens the URL in a web browser.
     * - If `type` is `TYPE_SHOW_PAGE`, resets the nearby markers, shows the page and updates the selection.
     */
    override fun onClick(view: View) {
        when (type) {
            TYPE_SHOW_PAGE -> {
                // Markers are reset on every page click, before showPage runs.
                NearbyMarkers.cancelNearbyStopRequest()
                // selectedViewName is read before updateSelection, so showPage receives the
                // previously selected name along with the new one.
                slideMenuView.activity.showPage(url, slideMenuView.selectedViewName)
                slideMenuView.updateSelection(url)
            }

            TYPE_NEARBY_MODE -> {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                // Uri.parse does not validate the string. If no activity can handle the result,
                // nothing is opened.
                browserIntent.data = Uri.parse(url)
                try { slideMenuView.activity.startActivity(browserIntent) } catch (e: ActivityNotFoundException) { }
            }
        }
    }


    /**
     * The two secondary constructors differ only in argument order. (url, controller) gives
     * TYPE_NEARBY_MODE and (controller, url) gives TYPE_SHOW_PAGE.
     */
    companion object {
        private const val TYPE_NEARBY_MODE = 1
        private const val TYPE_SHOW_PAGE = 0
    }
}
