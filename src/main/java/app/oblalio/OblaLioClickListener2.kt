/*
 * A click handler for OblaLioMyNewsView whose fixed type, set at construction, picks one action.
 * It can point the activity's shared keyword search panel at the title, subtitle or value text, or
 * remove an entry from owner.addresses. It can also save and leave, switch tab and page, or append
 * a blank silent period. The search panel is created lazily on the activity and reused by every
 * later click, and lastIndex is set before the panel is shown.
 */
package app.oblalio

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.galbefen.MainActivity

class OblaLioClickListener2(private val owner : OblaLioMyNewsView, private val type:Int) : View.OnClickListener {
    override fun onClick(view : View ) {


        when(type) {
            0 -> {
                // lastIndex names the field handed to the panel: 0 for titleText (type 11), 1 for
                // subtitleText (here), 2 for valueText (type 2).
                owner.lastIndex = 1
                val activity = owner.activity
                // The panel is built only when the activity has none, so requireKeywordSearchPanel
                // below always finds one.
                if (activity.keywordSearchPanel == null) {
                    activity.keywordSearchPanel =
                        app.ui4.KeywordSearchPanel(activity)
                }
                activity.requireKeywordSearchPanel().show(owner.mainLayout.subtitleText)
                MainActivity.showContentView(activity, activity.requireKeywordSearchPanel().getPanelView())
            }

            1 -> {
                // Needs at least two addresses or removeAt throws IndexOutOfBoundsException; type
                // 3 removes index 2 and unlisted types index 0, each followed by a label refresh.
                owner.addresses.removeAt(1)
                owner.updateAddressLabels()
            }

            2 -> {
                owner.lastIndex = 2
                val activity = owner.activity
                if (activity.keywordSearchPanel == null) {
                    activity.keywordSearchPanel =
                        app.ui4.KeywordSearchPanel(activity)
                }
                activity.requireKeywordSearchPanel()
                    .show(owner.mainLayout.valueText)
                MainActivity.showContentView(activity, activity.requireKeywordSearchPanel().getPanelView())
            }

            3 -> {
                owner.addresses.removeAt(2)
                owner.updateAddressLabels()
            }

            4 -> {
                // Saving happens only on API level 26 or higher; on older devices the navigation
                // below still runs without it.
                if (Build.VERSION.SDK_INT >= 26) {
                    owner.saveAllToDatabase()
                }

                owner.sourceView = "oblaLioSettingView"
                // On page 1 in mode 0 the click stays inside the view, clearing silent periods and
                // returning to tab 0; otherwise it leaves through navigateBack.
                if (owner.currentPage == 1 && owner.currentMode == 0) {
                    owner.cleanSilentPeriods()
                    owner.showTab(0)
                } else {
                    owner.activity.navigateBack()
                }
            }

            5 -> {
                owner.showTab(1); owner.showPage(0)
            }

            6 -> {
                owner.showTab(1); owner.showPage(1)
            }

            7 -> {
                owner.showTab(1); owner.showPage(2)
            }

            // Types 7 and 8 lead to the same page 2 of tab 1.
            8 -> {
                owner.showTab(1); owner.showPage(2)
            }

            // Same stay-or-leave choice as type 4, but without saving or changing sourceView.
            9 -> {
                app.text.SharedHelpers.logInt(owner.currentMode, "CLICK LEFT FROM TRAFFIC NEW CONTENT VIEW ")
                if (owner.currentPage == 1 && owner.currentMode == 0) {
                    owner.cleanSilentPeriods()
                    owner.showTab(0)
                } else {
                    owner.activity.navigateBack()
                }
            }

            10 -> {
                (owner.mainLayout.listDivider as LinearLayout).visibility = View.GONE
                // A new period holds an empty PERIOD list and one empty string each for START and
                // END; with two periods already present its view is added at index 2.
                val newSetting = LinkedHashMap<String, Any>()
                newSetting["PERIOD"] = ArrayList<String>()
                newSetting["START"] = arrayListOf("")
                newSetting["END"] = arrayListOf("")
                owner.silentPeriods.add(newSetting)
                owner.addSilentPeriodView(
                    owner.silentPeriods.size - 1,
                    "",
                    "",
                    ArrayList()
                )
                owner.updateButtonVisibility()
            }

            11->{
                owner.lastIndex = 0
                val activity = owner.activity
                if (activity.keywordSearchPanel == null) {
                    activity.keywordSearchPanel =
                        app.ui4.KeywordSearchPanel(
                            activity
                        )
                }
                activity.requireKeywordSearchPanel().show(owner.mainLayout.titleText)
                MainActivity.showContentView(activity, activity.requireKeywordSearchPanel().getPanelView())
            }

            else->{
                // Covers type 12 and any other unlisted value by dropping the first address.
                owner.addresses.removeAt(0)
                owner.updateAddressLabels()
            }
        }
    }
}
