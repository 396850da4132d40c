/*
 * Styles and labels a two-tab header with a nearby button and a route-info button, then refreshes
 * the activity's transport info view and realtime controller to match. selectedTab, which callers
 * set, decides which button is drawn as active and which one gets the spoken "selected" prefix.
 * mainLayout must be bound before either method runs. applyLabels creates the activity's
 * TransportInfoView on first use, and updateTabStyles uses that view without checking, so
 * applyLabels should run first.
 */
package app.transport

import app.viewbinding.NearbySearchViewBinding
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class TransportExpandableView(var mainActivity: MainActivity) {
    lateinit var mainLayout: NearbySearchViewBinding

    /**
     * Tab index: 0 is the nearby button and 1 the route-info button. Any other value leaves both
     * buttons' styling untouched, though backgrounds are still set.
     */
    var selectedTab = 0

    fun themeColor(index: Int) = UiHelper.getColorResource(mainActivity, index)

    fun updateTabStyles() {
        mainLayout.topLayout.setBackgroundColor(this.themeColor(3))
        mainLayout.tabLayout.setBackgroundColor(this.themeColor(3))
        mainLayout.buttonLayout.setBackgroundColor(this.themeColor(3))
        mainLayout.headerLayout.setBackgroundColor(this.themeColor(3))

        if (this.selectedTab == 0) {
            UiHelper.applyBackgroundStyleOrDefault(mainLayout.nearbySearchButtonA, 8, 0, 0, mainActivity)
            UiHelper.applyBackgroundStyleOrDefault(mainLayout.nearbySearchButtonB, 7, 0, 0, mainActivity)
            mainLayout.nearbySearchButtonA.setTextColor(this.themeColor(15))
            // Typeface style 1 is bold and 0 is normal, so the active tab's label is bold.
            mainLayout.nearbySearchButtonA.setTypeface(null, 1)
            mainLayout.nearbySearchButtonB.setTextColor(this.themeColor(97))
            mainLayout.nearbySearchButtonB.setTypeface(null, 0)
        } else if (this.selectedTab == 1) {
            UiHelper.applyBackgroundStyleOrDefault(mainLayout.nearbySearchButtonA, 7, 0, 0, mainActivity)
            UiHelper.applyBackgroundStyleOrDefault(mainLayout.nearbySearchButtonB, 8, 0, 0, mainActivity)
            mainLayout.nearbySearchButtonA.setTextColor(this.themeColor(97))
            mainLayout.nearbySearchButtonA.setTypeface(null, 0)
            mainLayout.nearbySearchButtonB.setTextColor(this.themeColor(15))
            mainLayout.nearbySearchButtonB.setTypeface(null, 1)
        }

        // Keeps the linked views' styling in step with the header after each restyle.
        mainActivity.transportInfoView.applyButtonLayout()
        val categoryView = mainActivity.realtimeController
        categoryView.mainLayout.container.setBackgroundColor(UiHelper.getColorResource(categoryView.activity, 3))
    }

    fun applyLabels() {
        this.mainLayout.nearbySearchButtonA.setText(R.string.transport_nearby)
        var textView = this.mainLayout.nearbySearchButtonA
        // getDimension returns pixels and toInt drops the fraction before scaling. For example,
        // 31.5px becomes 31; times a fontAdjust of 1.2 gives 37.2; divided by a density of 2 gives
        // 18.6, which setTextSize reads as sp.
        var intValue = this.mainActivity.resources.getDimension(R.dimen.font_size_normal).toInt().toFloat()
        textView.setTextSize(intValue * Main.fontAdjust / this.mainActivity.resources.displayMetrics.density)
        // Only the active tab's description starts with the talkback selected text, so screen
        // readers announce which tab is current.
        this.mainLayout.nearbySearchButtonA.setContentDescription((if (this.selectedTab == 0) this.mainActivity.getString(R.string.talkback_selected) else "") + this.mainActivity.getString(R.string.transport_nearby))
        this.mainLayout.nearbySearchButtonB.setText(R.string.transport_route_info)
        var textView2 = this.mainLayout.nearbySearchButtonB
        var intValue2 = this.mainActivity.resources.getDimension(R.dimen.font_size_normal).toInt().toFloat()
        textView2.setTextSize(intValue2 * Main.fontAdjust / this.mainActivity.resources.displayMetrics.density)
        this.mainLayout.nearbySearchButtonB.setContentDescription((if (this.selectedTab == 1) this.mainActivity.getString(R.string.talkback_selected) else "") + this.mainActivity.getString(R.string.transport_route_info))
        // Create the transport info view only if the activity does not have one yet
        if (!this.mainActivity.isTransportInfoViewInitialized()) {
            var mainActivity = this.mainActivity
            mainActivity.transportInfoView = TransportInfoView(mainActivity)
        }
        // This runs after the creation check, so transportInfoView is always set before its text
        // is localized.
        this.mainActivity.transportInfoView.applyLocalizedText()
        this.mainActivity.realtimeController.showNearbyStatus()
    }

    companion object
}
