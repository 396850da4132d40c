package app.bottommenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings
import app.carpark3.ClickListener
import app.tasks3.TaskRunnable
import app.ui4.HeaderController
import app.util2.UiHelper
import app.util3.SharedHelper
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * Builds and holds the cross easy view.
 *
 * Features:
 * - Inflates the `cross_easy_view` layout and checks its required views.
 * - Sets up the header with the home button and the eATS title.
 * - Provides access to the cross easy view, sized to match its parent.
 */
class MainLayoutController(val activity: MainActivity) {
    private lateinit var newHeaderView: HeaderController
    private lateinit var mainLayout: SharedHelper
    fun buildLayout(fromView: String = "") {
        // Inflate the root layout

        val view = LayoutInflater.from(activity).inflate(R.layout.cross_easy_view, null, false)
        // The root of cross_easy_view must be a LinearLayout, or this cast throws
        // ClassCastException.
        val crossEasyView = view as LinearLayout

        // Find required views
        val crossEasyViewHeader =
            ViewBindings.findChildViewById<LinearLayout>(view, R.id.crossEasyViewHeader)
        // Both required views are checked before SharedHelper is built. A missing one fails here
        // with its resource name rather than later with a bare null.
        if (crossEasyViewHeader == null || ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.scanner_fragment_container) == null) {
            val missingId = if (crossEasyViewHeader == null) R.id.crossEasyViewHeader else R.id.scanner_fragment_container
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(missingId)}")
        }

        // Create View Binding Object for crossEasyView
        mainLayout = SharedHelper(crossEasyView, crossEasyViewHeader)

        // Header View
        newHeaderView = HeaderController(activity)
        newHeaderView.apply {
            HeaderController.showBackButton(this, true, 0)
            applyBackgroundColors()

            // Home Button
            setLeftButton(ClickListener(5, this@MainLayoutController), R.drawable.bottom_home, true, true, 81)

            // Header Content Area
            setContentView(LinearLayout(activity))
            val titleText = activity.getString(R.string.shortcut_eATS)
            setHeaderLabel(titleText)

            // Inside this apply, an unqualified mainLayout resolves to the header's own
            // mainLayout, not this controller's. The controller's is reached through
            // this@MainLayoutController.
            UiHelper.setTransportDescription(
                activity,
                mainLayout.headerLabel,
                activity.getString(R.string.shortcut_eATS)
            )
            mainLayout.headerLabel.apply {
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    weight = 1f
                    this.gravity = Gravity.CENTER
                }
            }

            // INVISIBLE, unlike GONE, keeps the right area's space in the header.
            mainLayout.rightLayout.visibility = View.INVISIBLE

            // Add the header to the header container
            this@MainLayoutController.mainLayout.secondary.addView(newHeaderView.getHeaderView())

            // Posted, so TaskRunnable 11 runs on a later main-thread pass, after buildLayout has
            // returned.
            this@MainLayoutController.mainLayout.crossEasyView.post(TaskRunnable(11, this@MainLayoutController))

            // Header label style
            UiHelper.applyTextStyleDefaults(
                newHeaderView.mainLayout.headerLabel,
                R.dimen.font_size_larger,
                6,
                activity
            )
            newHeaderView.mainLayout.headerBar.setBackgroundColor(UiHelper.getColorResource(activity, 18))
        }
    }

    fun getCrossEasyView(): LinearLayout {
        // buildLayout must run first, or the lateinit mainLayout throws. The layout params are
        // replaced with MATCH_PARENT on every call.
        mainLayout.crossEasyView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        return mainLayout.crossEasyView
    }

}
