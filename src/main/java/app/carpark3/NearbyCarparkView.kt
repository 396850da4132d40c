/*
 * Holds the state behind the nearby car park screen and styles its views. mainLayout must be
 * assigned before applyLayoutColors or applyLabelTexts runs, because both read it and a lateinit
 * property throws when read unset. ClickListener kind 0 uses navigator to show the dialog named
 * nearbyCarParkContentView.
 */
package app.carpark3

import android.widget.LinearLayout
import android.widget.TextView
import app.ui.SpecialEffectsUtils.setDescription
import app.header.HeaderScrollBinding
import app.util2.UiHelper
import app.ui2.MultiTypeAdapter
import app.ui3.SimpleSearchDialog
import webcast.ResponseHandler
import com.galbefen.MainActivity
import com.galbefen.R
import app.carpark2.model.MarkerInfo

class NearbyCarparkView(activity:MainActivity,presenter:ResponseHandler) {

    val activity = activity
    val presenter = presenter
    lateinit var mainLayout:HeaderScrollBinding
    lateinit var navigator:SimpleSearchDialog
    val carparkItems = ArrayList<MarkerInfo>()
    lateinit var carparkInfo: MultiTypeAdapter

    companion object {

    }

    /**
     * Gives the root and content layouts the same background colour, UiHelper colour index 3, then
     * styles the go button through UiHelper's background helper.
     */
    fun applyLayoutColors() {
        (mainLayout.nearbyCarparkRootLayout as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, 3))
        (mainLayout.nearbyCarparkContentLayout as LinearLayout).setBackgroundColor(UiHelper.getColorResource(activity, 3))

        UiHelper.applyBackgroundStyleOrDefault(mainLayout.nearbyCarparkGoView as LinearLayout, 50, 62, 3, activity)
    }

    /**
     * Both labels get the normal font size and the same style argument before any text is set.
     */
    fun applyLabelTexts() {
        UiHelper.applyTextStyleDefaults(mainLayout.nearbyCarparkSearchGoLabel as TextView, R.dimen.font_size_normal, 6,
                activity)
        UiHelper.applyTextStyleDefaults(mainLayout.nearbyCarparkContentLabel as TextView, R.dimen.font_size_normal, 6,
                activity)

        (mainLayout.nearbyCarparkSearchGoLabel as TextView).setText(activity.getString(R.string.search_carpark))

        // Read back after setText, so the accessibility description uses the search_carpark text
        // just set, combined with the talkback_button string.
        val description = (mainLayout.nearbyCarparkSearchGoLabel as TextView).text
        setDescription(description, activity.getString(R.string.talkback_button),
                mainLayout.nearbyCarparkSearchGoLabel as TextView)
    }
    /** The result list's adapter, under the name the park-and-ride button uses. */
    val nearbyCarParkResultList: MultiTypeAdapter get() = carparkInfo
}
