package app.ui3

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import app.journey.JourneyTimeView
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Dialog whose radio buttons, keyed by mode, reflect [Main.journeyTimeMode].
 */
class LanguageSelectDialog(
    val context: MainActivity
) {
    val activity: MainActivity get() = context
    /** Key → display label shown to the user. */
    val labelsByKey = LinkedHashMap<String, CharSequence>()

    /** Key → RadioButton view. */
    val radioButtonsByKey = HashMap<String, RadioButton>()

    /** Key → row LinearLayout. */
    val rowsByKey = HashMap<String, LinearLayout>()

    /** Snapshot of the mode that was active when the dialog was created. */
    val previouslySelectedMode: String

    val disabledColorIndex: Int = 41

    val enabledColorIndex: Int = 26

    lateinit var journeyTimeView:          JourneyTimeView
    lateinit var dialog:         BottomSheetDialog
    lateinit var closeView:      LinearLayout
    lateinit var closeImage:             ImageView
    lateinit var headerLabel:           TextView
    lateinit var footerContainer:       LinearLayout
    lateinit var legendContainer: LinearLayout

    lateinit var firstLabel:      TextView
    lateinit var secondLabel:     TextView
    lateinit var leftContainer:   LinearLayout
    lateinit var rightContainer:  LinearLayout

    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        val density = context.resources.displayMetrics.density
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        // Compared against the current mode in dismissDialog() to decide whether to reset the
        // scroll.
        previouslySelectedMode = Main.journeyTimeMode
    }

    /**
     * Dismisses the dialog and notifies [JourneyTimeView] to re-render.
     */
    fun dismissDialog() {
        dialog.dismiss()
        // Re-renders even when the mode is unchanged.
        journeyTimeView.updateModeLabel()
        journeyTimeView.renderJourneyTimes(journeyTimeView.journeyTimesData)
        journeyTimeView.updateModeLabel()
        journeyTimeView.renderJourneyTimes(journeyTimeView.journeyTimesData)

        // The scroll position is kept when the same mode was re-selected.
        if (Main.journeyTimeMode != previouslySelectedMode) {
            // Mode changed — scroll back to top
            journeyTimeView.scrollView?.scrollTo(0, 0)
        }
    }

    /**
     * Checks the radio button of the current mode and sets the `contentDescription` on each
     * row so that TalkBack announces the row label and selection state.
     */
    fun updateAccessibilityLabels() {
        // Every key here must also be in rowsByKey; the !! below throws otherwise.
        for ((key, rb) in radioButtonsByKey) {
            // At most one button ends up checked; none are checked if the mode matches no key.
            rb.isChecked = key == Main.journeyTimeMode

            val rowLayout = rowsByKey[key]!!
            var description: CharSequence? = labelsByKey[key]

            if (key == Main.journeyTimeMode) {
                // The suffix is appended with no separator, so the string resource supplies any
                // spacing.
                description = description.toString() + context.getString(R.string.talkback_selected)
            }
            rowLayout.contentDescription = description
        }
    }

    companion object
}
