/*
 * Handles taps on the traffic sign view, with the constructor's mode choosing one of three
 * actions: 0 asks the owning activity to open the "HOME" page, 1 builds and shows a map-layer
 * bottom sheet, and any other value builds the simple search bottom sheet. Both sheets follow the
 * same order: inflate the layout, drop the title, set the content view, look up child views by ID,
 * force the sheet expanded, style the views through UiHelper, then call show(). The search branch
 * stores its views and adapters in the owner's helper, and the list callbacks, text watcher and
 * delayed task then receive that same helper.
 */
package app.mapui

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.NearbyStopAdapter
import app.ui2.PoiSearchAdapter
import app.binding.LayoutBinder
import app.data.SearchHistoryStore
import app.recycler.RecyclerViewUtils
import app.search.SearchListCallback
import app.tasks3.TaskRunnable
import app.ui3.SearchTextWatcher
import app.ui3.SettingClickListener
import app.ui4.HorizontalTabBar
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import util.ViewFinder

/**
 * Click handler shared by the traffic sign view; [mode] selects which action runs.
 */
class TrafficSignClickListener(val owner: TrafficSignView, val mode: Int) : View.OnClickListener {

    /**
     * Runs on every click and ignores the clicked view; the work depends only on mode, so one
     * instance with a given mode does the same thing wherever it is attached.
     */
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val activity = owner.activity
                // Passes an empty second argument; the meaning of that value is left to openPage.
                activity.openPage("HOME", "")
            }

            1 -> {
                val activity = owner.activity
                val themeid = Main.currentTheme
                // This local shadows the class property of the same name, so inside this branch
                // mode means Main.currentMode and not the listener's mode.
                val mode = Main.currentMode
                val inflater =
                    LayoutInflater.from(activity)

                // Called with the current theme and mode before any styling below, so the colour
                // lookups in this branch see the current theme.
                UiHelper.themeColors(themeid, mode)

                // Holds the tab titles for the tab bar; only one entry, the drive label, is ever
                // added.
                val menus = ArrayList<String>()
                val modelBottomSheet = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
                // Inflated with no parent and attachToRoot false, so the root is returned detached
                // and can become the dialog's content view.
                val rootView: View = inflater.inflate(R.layout.traffic_sign_map_layer_dialog, null, false)
                // Every view the layout needs must be present; report the first one that is missing
                val missingViewId = when {
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_layout_view) as LinearLayout?) == null ->
                        R.id.traffic_sign_layout_view
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_map_layer_button_dialog_menu_scroll_view) as LinearLayout?) == null ->
                        R.id.traffic_sign_map_layer_button_dialog_menu_scroll_view
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_map_layer_button_dialog_top_menu_img) as ImageView?) == null ->
                        R.id.traffic_sign_map_layer_button_dialog_top_menu_img
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_mark_label) as TextView?) == null ->
                        R.id.traffic_sign_mark_label
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_rlc_layout_img) as ImageView?) == null ->
                        R.id.traffic_sign_rlc_layout_img
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_rlc_layout_text) as TextView?) == null ->
                        R.id.traffic_sign_rlc_layout_text
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_rlc_layout_view) as LinearLayout?) == null ->
                        R.id.traffic_sign_rlc_layout_view
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_rlcsc_loc_label) as TextView?) == null ->
                        R.id.traffic_sign_rlcsc_loc_label
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_sc_layout_img) as ImageView?) == null ->
                        R.id.traffic_sign_sc_layout_img
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_sc_layout_text) as TextView?) == null ->
                        R.id.traffic_sign_sc_layout_text
                    (ViewFinder.findChildViewById(rootView, R.id.traffic_sign_sc_layout_view) as LinearLayout?) == null ->
                        R.id.traffic_sign_sc_layout_view
                    else -> 0
                }
                // The when above stops at the first missing ID, so only that one is named in the
                // message, for example the full resource name of traffic_sign_mark_label when it
                // is absent.
                if (missingViewId != 0) {
                    throw NullPointerException(
                        "Missing required view with ID: " + rootView.resources.getResourceName(missingViewId)
                    )
                }
                // The cast throws a ClassCastException if the layout's root is not a LinearLayout,
                // so the root element must stay a LinearLayout.
                val dialogLayout = rootView as LinearLayout
                // Android requires window features to be requested before setContentView, so these
                // two calls cannot be swapped.
                modelBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                modelBottomSheet.setContentView(dialogLayout);

                // These lookups go through the dialog and only work after setContentView; a
                // missing ID makes the !! throw a NullPointerException.
                // traffic_sign_map_layer_button_dialog is not among the IDs checked above, so only
                // this !! guards it.
                val menuLayout =
                    modelBottomSheet.findViewById<LinearLayout>(R.id.traffic_sign_map_layer_button_dialog_menu_scroll_view)!!;
                val markTextView = modelBottomSheet.findViewById<TextView>(R.id.traffic_sign_mark_label)!!;
                val rcLastUpdatedTextView =
                    modelBottomSheet.findViewById<TextView>(R.id.traffic_sign_rlcsc_loc_label)!!;
                val scatterTextView =
                    modelBottomSheet.findViewById<TextView>(R.id.traffic_sign_sc_layout_text)!!;
                val rcTextView =
                    modelBottomSheet.findViewById<TextView>(R.id.traffic_sign_rlc_layout_text)!!;
                val modalLayoutView =
                    modelBottomSheet.findViewById<LinearLayout>(R.id.traffic_sign_map_layer_button_dialog)!!;
                val layoutView =
                    modelBottomSheet.findViewById<LinearLayout>(R.id.traffic_sign_layout_view)!!;
                // open the sheet fully expanded
                val behavior = modelBottomSheet.behavior;
                behavior.state = 3;
                // With skipCollapsed set, dragging the sheet down from expanded skips the
                // collapsed state and hides it.
                behavior.skipCollapsed = true
                // The scroll view is created in code, handed to the tab bar to fill, and added to
                // menuLayout further down.
                val horizontalScrollView = HorizontalScrollView(activity)
                horizontalScrollView.removeAllViews()
                val tabBar = HorizontalTabBar(activity, horizontalScrollView)
                menus.add(activity.getString(R.string.drive))
                // getDimension returns pixels, so the tab font size is already scaled for the
                // screen density.
                tabBar.fontSize = activity.resources.getDimension(R.dimen.font_size_large)
                tabBar.layoutType = "BUTTON"
                // Font size and layout type are set before renderTabs, so the tabs are drawn with
                // them.
                tabBar.renderTabs(menus.toTypedArray())
                tabBar.tabSelectionListener = SearchHistoryStore()
                // Adding the scroll view to menuLayout is what puts the rendered tabs inside the
                // dialog.
                menuLayout.addView(horizontalScrollView)

                // The numbers passed to UiHelper here and below are colour or style indexes that
                // UiHelper resolves against the current theme.
                modalLayoutView.setBackgroundColor(UiHelper.getColorResource(activity, 3))
                UiHelper.applyBackgroundStyleOrDefault(layoutView, 61, 0, 0, activity)

                UiHelper.applyTextStyleDefaults(markTextView, R.dimen.font_size_larger, 6, activity)

                UiHelper.applyTextStyleDefaults(rcLastUpdatedTextView, R.dimen.font_size_large, 6, activity)

                UiHelper.applyTextStyleDefaults(scatterTextView, R.dimen.font_size_large, 6, activity)

                UiHelper.applyTextStyleDefaults(rcTextView, R.dimen.font_size_large, 6, activity)

                // Shown only after every view is styled, so the sheet never appears in its default
                // colours.
                modelBottomSheet.show()
            }

            else -> {
                // Inside apply, unqualified names such as dialog, searchMode and the view fields
                // are properties of owner.helper, and this refers to the helper, not to the
                // listener.
                owner.helper.apply {
                    val activity = context
                    if ("TrafficSignView" == "TrafficSignView") {
                        // Sets the helper's search mode before any callback is created, so the
                        // callbacks built below start out in mode 'H'.
                        searchMode = 'H'
                        dialog =
                            BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
                        val dialogView: View =
                            LayoutBinder.inflateSimpleSearchDialog(layoutInflater).root
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        // Each view is stored in a helper field so that the other helper methods,
                        // the callbacks and refreshList can reach it after onClick returns.
                        historyRecycler =
                            dialog.findViewById<RecyclerView>(R.id.simple_search_dialog_history_recycler_view)!!;
                        resultRecycler =
                            dialog.findViewById<RecyclerView>(R.id.simple_search_dialog_recycler_view)!!;
                        searchEditText =
                            dialog.findViewById<EditText>(R.id.simple_search_dialog_search_field)!!;
                        historyLayout =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_history_view)!!;
                        simpleSearchDialogResultView =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_result_view)!!;
                        simpleSearchDialogNoHistoryLabel =
                            dialog.findViewById<TextView>(R.id.simple_search_dialog_no_history_label)!!;
                        simpleSearchDialogNoResultLabel =
                            dialog.findViewById<TextView>(R.id.simple_search_dialog_no_result_label)!!;
                        searchLayout =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_view)!!;
                        keywordLayout =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_search_go_view)!!;
                        hintLabel =
                            dialog.findViewById<TextView>(R.id.simple_search_dialog_history_label)!!;
                        buttonLayout =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_top_menu)!!;
                        simpleSearchDialogLoadingView =
                            dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_loading_view)!!;
                        titleLabel =
                            dialog.findViewById<TextView>(R.id.simple_search_dialog_loading_label)!!;
                        // The result list and the no-result label start hidden.
                        simpleSearchDialogResultView.visibility = View.GONE
                        simpleSearchDialogNoResultLabel.visibility = View.GONE
                        // open the sheet fully expanded
                        val behavior = dialog.behavior
                        behavior.state = 3
                        behavior.skipCollapsed = true
                        // The history recycler is given the PoiSearchAdapter over searchResults
                        // with callback 0, while the result recycler below is given the
                        // NearbyStopAdapter over historyItems with callback 1.
                        historyAdapter =
                            PoiSearchAdapter(activity, searchResults, SearchListCallback(this, 0))
                        historyRecycler.adapter = historyAdapter
                        historyRecycler.layoutManager = LinearLayoutManager(activity)
                        keywordSearchAdapter = NearbyStopAdapter(activity, historyItems, SearchListCallback(this, 1))
                        resultRecycler.adapter = keywordSearchAdapter
                        // Unlike the history list, this recycler gets its layout manager and setup
                        // through RecyclerViewUtils.setupList.
                        RecyclerViewUtils.setupList(resultRecycler, 1)
                        searchEditText.setOnClickListener(SettingClickListener(4))
                        searchEditText.requestFocus()
                        // Runs task 14 with the helper on the main thread 500 ms after the dialog
                        // is built, giving the sheet time to appear after the field has taken
                        // focus.
                        Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(14, this), 500)
                        // Turning off long clicks blocks the long-press menu on the search field.
                        searchEditText.isLongClickable = false
                        // Listen for text changes
                        searchEditText.addTextChangedListener(SearchTextWatcher(4, this))
                        // Strips the "@%" marker from the reduce hint and then appends the button
                        // word, giving one spoken label for the top menu.
                        buttonLayout.contentDescription =
                            activity.getString(R.string.talkback_click_to_reduce).replace("@%","") + activity.getString(R.string.talkback_button)
                        activity.refreshAccessibility()
                        // The dimension is truncated to whole pixels, scaled by the user's font
                        // factor, and divided by density, because the textSize setter takes scaled
                        // pixels. For example, 42.6 px becomes 42.0; with fontAdjust 1.0 and
                        // density 3.0 this gives a text size of 14.
                        val fontSize = activity.resources.getDimension(R.dimen.font_size_normal).toInt().toFloat()
                        searchEditText.textSize = (fontSize * Main.fontAdjust) / density
                        searchEditText.setTextColor(
                            UiHelper.getColorResource(
                                activity,
                                6
                            )
                        )
                        searchEditText.setHintTextColor(
                            UiHelper.getColorResource(
                                activity,
                                2
                            )
                        )

                        // The hint label uses style index 45 at normal size, while the three
                        // labels below share index 2 at large size.
                        UiHelper.applyTextStyleDefaults(hintLabel, R.dimen.font_size_normal, 45, activity)

                        UiHelper.applyTextStyleDefaults(simpleSearchDialogNoHistoryLabel, R.dimen.font_size_large, 2, activity)
                        UiHelper.applyTextStyleDefaults(simpleSearchDialogNoResultLabel, R.dimen.font_size_large, 2, activity)
                        UiHelper.applyTextStyleDefaults(titleLabel, R.dimen.font_size_large, 2, activity)

                        // Background colour index 3 matches the one the map-layer sheet uses for
                        // its modal layout.
                        searchLayout.setBackgroundColor(UiHelper.getColorResource(activity, 3))
                        UiHelper.applyBackgroundStyleOrDefault(keywordLayout, 50, 62, 7, activity)

                        // Fills the lists once the adapters are attached, so the sheet opens
                        // already showing content.
                        refreshList()
                        // Called last, after every field, adapter and listener is set, so the
                        // callbacks never see an unset helper field.
                        dialog.show()
                    } else {
                        // This path only reloads the lists and opens no dialog.
                        refreshList()
                    }
                }
            }
        }
    }

}
