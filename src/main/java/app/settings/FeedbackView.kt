/*
 * Builds the feedback screen from the feedback_view layout. The constructor inflates it, looks up
 * every required child view, stores them in a GeneralDialog binding and collects the five star
 * images in order. After construction, callers use applyColors, setupTitle and setRating to theme
 * the screen, set its title and mark stars, and getFeedbackView to get the root. The
 * HeaderController toolbar is created here, and this class only styles and labels it.
 */
package app.settings

import app.text.SharedHelpers
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.GeneralDialog
import app.ui4.HeaderController
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import util.ViewFinder as ViewLookup

class FeedbackView(context: MainActivity) {

    /**
     * Kept for color lookups, string resources and text styling in the methods below.
     */
    val activity = context
    val mainLayout: GeneralDialog
    /**
     * Holds star 1 through star 5 in that order; setRating relies on the array index as the star
     * position.
     */
    val starViews: Array<ImageView>
    val toolbar: HeaderController
    /**
     * Used for every background and hint color on this screen, not only the stars; it maps a theme
     * color index through UiHelper.getColorResource.
     */
    fun getStarColor(colorIndex: Int) = UiHelper.getColorResource(activity, colorIndex)
    /**
     * Calls SharedHelpers.setLinearLayoutSize on the root before handing it out, on every access.
     */
    fun getFeedbackView(): LinearLayout {
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.feedbackView)
        return mainLayout.feedbackView
    }


    fun applyColors() {
        val b = mainLayout
        // The toolbar is colored first. The root then gets color index 16, the content, name and
        // email containers get 3, and all three input fields get 2 for their hint text.
        toolbar.applyBackgroundColors()
        b.feedbackView.setBackgroundColor(getStarColor(16))
        b.feedbackContentView.setBackgroundColor(getStarColor(3))
        b.feedbackCommentField.setHintTextColor(getStarColor(2))
        b.feedbackNameView.setBackgroundColor(getStarColor(3))
        b.feedbackNameField.setHintTextColor(getStarColor(2))
        b.feedbackEmailView.setBackgroundColor(getStarColor(3))
        b.feedbackEmailField.setHintTextColor(getStarColor(2))
    }

    fun setupTitle() {
        // The rate label gets the large font size resource and style argument 6.
        val rateLabel = mainLayout.feedbackRateLabel
        UiHelper.applyTextStyleDefaults(
            rateLabel,
            R.dimen.font_size_large,
            6,
            activity
        )
        val title = activity.getString(R.string.setting_feedback)
        with(toolbar) {
            setHeaderLabel(title)
            applyFontSizes()
        }

    }

    init {
        // Inflated with a null parent and no attaching, so the root has no parent until a caller
        // adds it; the "from(context)" argument is passed through as given.
        val rootView = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.feedback_view, null, false)

        // Looks up a required child view, failing with its resource name when absent
        fun <T : View> requireChild(id: Int): T {
            // The cast is unchecked because T is erased. A view of the wrong type fails with
            // ClassCastException where the result is used as its declared type, not inside this
            // function.
            @Suppress("UNCHECKED_CAST")
            val child = ViewLookup.findChildViewById(rootView, id) as T?
            return child ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(id)
            )
        }

        val commentField = requireChild<EditText>(R.id.feedback_comment_field)
        // Only checked for presence and not stored, so a layout without this view still fails
        // construction.
        requireChild<LinearLayout>(R.id.feedback_comment_view)
        val contentView = requireChild<LinearLayout>(R.id.feedback_content_view)
        val emailField = requireChild<EditText>(R.id.feedback_email_field)
        val emailView = requireChild<LinearLayout>(R.id.feedback_email_view)
        val headerView = requireChild<LinearLayout>(R.id.feedback_header_view)
        val nameField = requireChild<EditText>(R.id.feedback_name_field)
        val nameView = requireChild<LinearLayout>(R.id.feedback_name_view)
        val rateLabel = requireChild<TextView>(R.id.feedback_rate_label)
        val star1 = requireChild<ImageView>(R.id.feedback_star_1)
        val star2 = requireChild<ImageView>(R.id.feedback_star_2)
        val star3 = requireChild<ImageView>(R.id.feedback_star_3)
        val star4 = requireChild<ImageView>(R.id.feedback_star_4)
        val star5 = requireChild<ImageView>(R.id.feedback_star_5)

        val binding = GeneralDialog()
        binding.feedbackCommentField = commentField
        binding.feedbackContentView = contentView
        binding.feedbackEmailField = emailField
        binding.feedbackEmailView = emailView
        binding.feedbackHeaderView = headerView
        binding.feedbackNameField = nameField
        binding.feedbackNameView = nameView
        binding.feedbackRateLabel = rateLabel
        // Throws ClassCastException if the layout's root is not a LinearLayout.
        binding.feedbackView = rootView as LinearLayout
        mainLayout = binding
        // The toolbar is built after the binding, and both vals are assigned here in init because
        // the class declares them without initializers.
        toolbar = HeaderController(context)
        starViews = arrayOf(
            star1,
            star2,
            star3,
            star4,
            star5,
        )
        // Runs with the current theme and mode from Main only after all views are bound.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * A star is filled when its index is at most rating. For example, rating 2 fills indexes 0, 1
     * and 2 and empties 3 and 4, which gives three filled stars. Rating -1 fills none, and 4 or
     * more fills all five.
     */
    fun setRating(rating: Int) {
        starViews.forEachIndexed { index, imageView ->
            if (index < rating + 1) {
                imageView.setImageResource(R.drawable.star_1_3x)
            } else {
                imageView.setImageResource(R.drawable.star_0_3x)
            }
        }
    }

    companion object
}
