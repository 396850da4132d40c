/*
 * Click listener on a SearchFieldView whose type picks one of four actions. Type 0 leaves search
 * mode and shows the smart keyboard, moving the keyboard's route search view into the expand
 * container. Type 1 only leaves search mode. Type 2 builds and shows the keyword search panel set
 * up for carparks. Any other type enters search mode with the smart keyboard hidden. Types 0, 1
 * and the default branch each hide the option view, recolour the hint with theme index 46 and
 * expand the parent. When the route search panel is current, they also set the map's bottom
 * padding to 0, or 60 for the default branch.
 */
package app.ui4

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.NearbyStopAdapter
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

class SearchActionListener(
    val fieldView: SearchFieldView,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                this.fieldView.activity.setSearchMode(false)
                val activity = fieldView.activity
                val keyboard = fieldView.keyboard
                // Move the smart keyboard's route search view into the expand container
                val layout = activity.findViewById<LinearLayout>(R.id.expand_view_linear_smart_keyboard)
                // If the expand container is not in the current layout, the move is skipped, but
                // the keyboard is still marked shown below.
                if (layout != null) {
                    layout.removeAllViews()
                    // A view can have only one parent, and addView throws if the child is still
                    // attached. The old parent is therefore emptied first, which removes all of
                    // its children, not only this view.
                    if ((keyboard.mainLayout.keyboardRouteSearchView as LinearLayout).parent != null) {
                        val parent = (keyboard.mainLayout.keyboardRouteSearchView as LinearLayout).parent
                        (parent as LinearLayout).removeAllViews()
                    }
                    val cancelButton = keyboard.mainLayout.cancelButton as TextView
                    val context = keyboard.activity
                    cancelButton.text = context.getString(R.string.general_cancel)
                    (keyboard.mainLayout.cancelButton as TextView).contentDescription =
                        context.getString(R.string.general_cancel)
                    (keyboard.mainLayout.keyboardRouteSearchView as LinearLayout).layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    val routeSearchView = keyboard.mainLayout.keyboardRouteSearchView as LinearLayout
                    layout.addView(routeSearchView)
                    layout.visibility = View.VISIBLE
                    // Label sizing and keyboard styling run only after the view is attached to its
                    // new container.
                    keyboard.resizeNumberLabels()
                    keyboard.styleKeyboard()
                }
                activity.setSmartKeyboardShown(true)
                val mainLayout = fieldView.searchFieldViewBinding
                (mainLayout.optionView as LinearLayout).visibility = View.GONE
                val searchField = mainLayout.searchFieldValue as EditText
                searchField.setHintTextColor(UiHelper.themeColor(fieldView.activity, 46))
                // The field's current text seeds the keyboard's letter list, so the keyboard
                // reflects what is already typed.
                val et = searchField.text.toString()
                keyboard.updateLetterList(et)
                fieldView.parent.setExpanded(true)
                if (activity.currentPanel() == activity.panels().routeSearchPanel()) activity.mapController().setBottomPadding(0)
            }
            1 -> {
                fieldView.activity.setSearchMode(false)
                val mainLayout = fieldView.searchFieldViewBinding
                (mainLayout.optionView as LinearLayout).visibility = View.GONE
                (mainLayout.searchFieldValue as EditText).setHintTextColor(UiHelper.themeColor(fieldView.activity, 46))
                fieldView.parent.setExpanded(true)
                val activity = fieldView.activity
                if (activity.currentPanel() == activity.panels().routeSearchPanel()) activity.mapController().setBottomPadding(0)
            }
            2 -> {
                val activity = fieldView.activity
                // The panel is created on first use and reused afterwards; requireSearchPanel
                // relies on this assignment.
                if (activity.searchPanel == null) {
                    activity.searchPanel = KeywordSearchPanel(activity)
                }
                val panel = activity.requireSearchPanel()
                panel.sourceView = "carparkSearchView"
                panel.actionType = 'C'
                panel.searchType = 'H'
                val items = panel.results
                val inputHandler = SearchListHandler(panel, 0)
                val panelActivity = panel.activity
                // The same adapter is stored on the panel and set on its RecyclerView; it is built
                // over panel.results, so refreshResults below feeds it.
                NearbyStopAdapter(panelActivity, items, inputHandler).also { panel.keywordSearchAdapter = it }
                    .also { panel.mainLayout.searchPanelRecyclerView.adapter = it }
                LinearLayoutManager(panelActivity).also { panel.mainLayout.searchPanelRecyclerView.layoutManager = it }
                val closeListener = CarparkSearchClickListener(panel, 0)
                panel.mainLayout.searchPanelCloseView.setOnClickListener(closeListener)
                panel.mainLayout.searchPanelField.apply {
                    // Hint and text are cleared before the new watcher is attached, so clearing
                    // does not trigger it. Any previous watcher is still attached at this point
                    // and does see the clear.
                    hint = ""
                    setText("")
                    requestFocus()
                    // The old watcher is removed before a new one is added, so repeated openings
                    // do not stack watchers on the field.
                    panel.textWatcher?.let { removeTextChangedListener(it) }
                    panel.textWatcher = SearchTextWatcher(panel, 0).also { addTextChangedListener(it) }
                }
                // The panel is configured, refreshed, laid out and labelled before its view is
                // handed to showOverlay.
                panelActivity.onSearchPanelOpened()
                panel.refreshResults()
                panel.applyLayout()
                panel.updateLabels()
                MainActivity.showOverlay(activity, activity.requireSearchPanel().getPanelView())
            }
            else -> {
                // Unlike the other branches, this one turns search mode on and hides the smart
                // keyboard.
                fieldView.activity.setSearchMode(true)
                val activity = fieldView.activity
                activity.setSmartKeyboardShown(false)
                val mainLayout = fieldView.searchFieldViewBinding
                (mainLayout.optionView as LinearLayout).visibility = View.GONE
                val searchField = mainLayout.searchFieldValue as EditText
                searchField.setHintTextColor(UiHelper.themeColor(fieldView.activity, 46))
                val et = searchField.text.toString()
                fieldView.keyboard.updateLetterList(et)
                fieldView.parent.setExpanded(true)
                // Only this branch uses a bottom padding of 60; types 0 and 1 set it to 0.
                if (activity.currentPanel() == activity.panels().routeSearchPanel()) activity.mapController().setBottomPadding(60)
            }
        }
    }
}
